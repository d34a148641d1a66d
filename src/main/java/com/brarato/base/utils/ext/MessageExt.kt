package com.brarato.base.utils.ext

import androidx.annotation.StringRes
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast

/** A notice to the user. */
fun showMsg(msg: String) = toast(msg)

@JvmName("showMsgOf")
fun String.showMsg() = showMsg(this)

/** An error told to the user. */
fun showError(msg: String) = toast(msg)

fun showError(@StringRes msg: Int) = toast(AppProvider.context.getString(msg))

@JvmName("showErrorOf")
fun String.showError() = showError(this)
