// Stand-in for the MagicIndicator library: draws a line under the current title that slides between titles as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    /** 0 spans the whole title, any other mode a line of lineWidth centred under it. */
    var mode = 0
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()
    var lineHeight = 3 * resources.displayMetrics.density
    var lineWidth = 20 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var positions: List<Rect> = emptyList()
    private var position = 0
    private var offset = 0f

    fun setColors(vararg colors: Int) {
        // Only the first color is used; the library blends between the colors given for
        // neighbouring tabs.
        colors.firstOrNull()?.let { paint.color = it }
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        if (offset == 0f) onPageScrolled(position, 0f, 0)
    }

    override fun onPositionDataProvide(dataList: List<Rect>) {
        positions = dataList
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val current = positions.getOrNull(position) ?: return
        val next = positions.getOrNull(position + 1) ?: current
        val left = edge(current, true) + (edge(next, true) - edge(current, true)) * startInterpolator.getInterpolation(offset)
        val right = edge(current, false) + (edge(next, false) - edge(current, false)) * endInterpolator.getInterpolation(offset)
        canvas.drawRect(left, height - lineHeight, right, height.toFloat(), paint)
    }

    private fun edge(rect: Rect, left: Boolean): Float = when {
        mode == 0 -> (if (left) rect.left else rect.right).toFloat()
        // Mode 1, which in the library fits the line to the title's content, gets lineWidth here
        // like the exact mode.
        left -> rect.exactCenterX() - lineWidth / 2
        else -> rect.exactCenterX() + lineWidth / 2
    }
}
