package com.brarato.base.utils

import android.util.Log

/** Logging under the app's tag unless one is given. */
object LogUtil {
    private const val TAG = "brarato"

    fun i(tag: String, msg: String?) = Log.i(tag, msg.toString())

    fun w(msg: String?) = Log.w(TAG, msg.toString())

    fun w(tag: String, msg: String?) = Log.w(tag, msg.toString())

    fun e(tag: String, msg: String?) = Log.e(tag, msg.toString())
}
