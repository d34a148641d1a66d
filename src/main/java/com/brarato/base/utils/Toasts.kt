package com.brarato.base.utils

import android.widget.Toast
import com.brarato.base.context.AppProvider

fun toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(AppProvider.context, msg, duration).show()
}

fun String.toast() = toast(this)
