package com.brarato.base.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

/** A shape drawable set up by [block]. */
fun shape(block: GradientDrawable.() -> Unit): GradientDrawable = GradientDrawable().apply(block)

fun GradientDrawable.setSolid(color: Int) = setColor(color)

/** [checked] while the view is checked, [normal] otherwise. */
fun selector(checked: Drawable, normal: Drawable): StateListDrawable = StateListDrawable().apply {
    addState(intArrayOf(android.R.attr.state_checked), checked)
    addState(intArrayOf(), normal)
}
