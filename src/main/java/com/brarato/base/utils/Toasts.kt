package com.brarato.base.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brarato.base.context.AppProvider

/** Shows [msg] on the main thread, from whichever thread it is called. */
fun toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Handler(Looper.getMainLooper()).post { Toast.makeText(AppProvider.context, msg, duration).show() }
}

fun String.toast() = toast(this)
