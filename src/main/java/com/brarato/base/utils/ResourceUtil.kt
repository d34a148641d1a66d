package com.brarato.base.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.brarato.base.utils.ext.dp

/** Drawables and colour lists built in code. Sizes are in dp. */
object ResourceUtil {
    /**
     * A rounded rectangle. Callers name the corner radius radius, cornerRadius or angle, and the
     * fill fillColor, solid, solidColor or gradientColor; each pair means the same.
     */
    fun createShapeDrawable(
        radius: Float = 0f,
        cornerRadius: Float = radius,
        angle: Float = cornerRadius,
        fillColor: Int = Color.TRANSPARENT,
        solid: Int = fillColor,
        solidColor: Int = solid,
        gradientColor: Int = solidColor,
        strokeWidth: Float = 0f,
        strokeColor: Int = gradientColor
    ): GradientDrawable = GradientDrawable().apply {
        this.cornerRadius = angle.dp
        setColor(gradientColor)
        if (strokeWidth > 0) setStroke(strokeWidth.dp.toInt(), strokeColor)
    }

    /** [selected] while the view is in [state] (selected by default), [normal] otherwise. */
    fun getSelectedDrawable(
        selected: Drawable, normal: Drawable, state: Int = android.R.attr.state_selected
    ): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(state), selected)
        addState(intArrayOf(), normal)
    }

    fun getSelectedEnabledColor(enabled: Int, disabled: Int) = colors(android.R.attr.state_enabled, enabled, disabled)

    fun getSelectedCheckColor(normal: Int, checked: Int) = colors(android.R.attr.state_checked, checked, normal)

    private fun colors(state: Int, on: Int, off: Int) =
        ColorStateList(arrayOf(intArrayOf(state), intArrayOf()), intArrayOf(on, off))
}
