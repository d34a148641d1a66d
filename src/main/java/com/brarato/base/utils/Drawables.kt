package com.brarato.base.utils

import android.graphics.drawable.GradientDrawable

/** A shape drawable set up by [block]. */
fun shape(block: GradientDrawable.() -> Unit): GradientDrawable = GradientDrawable().apply(block)

fun GradientDrawable.setSolid(color: Int) = setColor(color)
