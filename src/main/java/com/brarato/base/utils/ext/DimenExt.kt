package com.brarato.base.utils.ext

import android.content.res.Resources
import android.view.ViewGroup

private val density get() = Resources.getSystem().displayMetrics.density

// Kotlin callers use all three forms; the JVM names keep them apart.
@get:JvmName("intDp")
val Int.dp: Int get() = (this * density + 0.5f).toInt()

@get:JvmName("floatDp")
val Float.dp: Float get() = this * density

@JvmName("intGetDp")
fun Int.getDp(): Int = dp

@JvmName("floatGetDp")
fun Float.getDp(): Float = dp

fun getDp(value: Int): Int = value.dp

fun getDp(value: Float): Float = value.dp

fun matchParent() = ViewGroup.LayoutParams.MATCH_PARENT

fun wrapContent() = ViewGroup.LayoutParams.WRAP_CONTENT

/** The display's width in pixels. */
fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

/** The display's height in pixels. */
fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
