/*
 * getItemOffsets reserves space below each row and onDraw paints a rectangle into that space; both
 * ask hasDivider, so the reserved gap and the painted line agree row by row.
 */
package com.brarato.ui.adapter.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.dp

/**
 * A line under each row of a vertical list, inset [marginLeft] and [marginRight] dp from the
 * sides, [height] pixels high in [color] (0 for the default light grey). The last row gets none
 * unless [showLastDivider].
 */
class CustomDividerDecoration @JvmOverloads constructor(
    private val marginLeft: Float = 0f,
    private val marginRight: Float = 0f,
    @ColorInt color: Int = 0,
    private val showLastDivider: Boolean = false,
    private val height: Int = 1
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = if (color == 0) DEFAULT_COLOR else color }

    /**
     * A row being removed or not yet bound reports NO_POSITION and gets no divider. With 5 items
     * and showLastDivider false, positions 0 to 3 get one and position 4 does not.
     */
    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false
        val count = parent.adapter?.itemCount ?: 0
        return showLastDivider || position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The horizontal span is the same for every row: inside the list's padding, then inset by
        // the margins through dp.
        val left = parent.paddingLeft + marginLeft.dp
        val right = parent.width - parent.paddingRight - marginRight.dp
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // The line starts below the row's bottom margin, and translationY is added so it moves
            // with a row that is being translated, as in an animation.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY
            c.drawRect(left, top, right, top + height, paint)
        }
    }

    companion object {
        private val DEFAULT_COLOR = Color.parseColor("#EEEEEE")
    }
}
