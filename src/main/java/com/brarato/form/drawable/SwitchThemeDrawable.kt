/*
 * Draws a fixed-size switch in its on position: a theme-coloured pill track with a white knob on
 * the right. Sizes are given in dp and converted through the system display metrics, and drawing
 * starts at the canvas origin whatever the drawable's bounds.
 */
package com.brarato.form.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.brarato.base.cache.ThemeCache

class SwitchThemeDrawable : Drawable() {
    private val mRoundRectPaint =
        Paint().apply {
            color = ThemeCache.primary
            style = Paint.Style.FILL_AND_STROKE
        }
    private val mCirclePaint =
        Paint().apply {
            color = Color.parseColor("#FFFFFF")
            style = Paint.Style.FILL_AND_STROKE
        }

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(0f, 0f, dp2px(52f), dp2px(32f), dp2px(100f), dp2px(100f), mRoundRectPaint)
        // The knob is centred at (36, 16) with radius 14, so it spans x 22–50 and y 2–30 and sits
        // 2dp inside the 52×32 track's right, top and bottom edges.
        canvas.drawCircle(dp2px(36f), dp2px(16f), dp2px(14f), mCirclePaint)
    }

    override fun setAlpha(alpha: Int) {
        // Alpha and the colour filter are applied to the track paint; the knob paint keeps its
        // own.
        mRoundRectPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mRoundRectPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * 像素和dp单位转换
     */
    private fun dp2px(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
