package com.brarato.base.utils

import android.util.Log

/** Logging under the app's tag unless one is given. */
object LogUtil {
    private const val TAG = "brarato"

    fun i(tag: String, msg: String) = Log.i(tag, msg)

    fun w(msg: String) = Log.w(TAG, msg)

    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
