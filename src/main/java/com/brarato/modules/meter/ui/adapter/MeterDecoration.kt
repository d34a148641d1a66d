/*
 * Leaves a gap of headerHeight above each row that starts a group. onDraw then paints a header
 * into that gap for each visible child. Both steps ask isGroupFirst, which compares a row's group
 * id with the id of the row before it. The callback gives the group id, the header name and the
 * count text by adapter position.
 */
package com.brarato.modules.meter.ui.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.ui.adapter.decoration.DecorationCallback

/**
 * A header above the first row of each group of the list: the group's name at the left and its
 * count at the right, on the background colour.
 */
class MeterDecoration(context: Context?, private val callback: DecorationCallback) : RecyclerView.ItemDecoration() {

    /**
     * 36 dp in pixels. Both the offset and the drawn header use it, so the painted header exactly
     * fills the reserved gap.
     */
    private val headerHeight = 36.dp
    private val background = Paint().apply {
        // Without a context, the header falls back to light grey and the text to grey.
        color = context?.getColor(R.color.background) ?: Color.LTGRAY
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context?.getColor(R.color.fontLight) ?: Color.GRAY
        textSize = 13.dp.toFloat()
    }

    /** Whether the row at [position] starts a group. */
    fun isGroupFirst(position: Int): Boolean =
        position == 0 || callback.getGroupId(position) != callback.getGroupId(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows that report NO_POSITION, such as those being removed, get no header space.
        outRect.set(0, if (position != RecyclerView.NO_POSITION && isGroupFirst(position)) headerHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !isGroupFirst(position)) continue
            // The header spans the gap above the child, from child.top minus headerHeight down to
            // child.top.
            val top = (child.top - headerHeight).toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), background)
            // Centres the text vertically: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline down. For example, headerHeight 108 px, ascent -30 and
            // descent 8 give top + 54 + 11 = top + 65.
            val baseline = top + headerHeight / 2 - (text.descent() + text.ascent()) / 2
            c.drawText(callback.getGroupFirstLine(position), 16.dp.toFloat(), baseline, text)
            val count = callback.getGroupFirstLineCount(position)
            // Right-aligns the count 16 dp from the right edge by subtracting its measured width.
            c.drawText(count, parent.width - 16.dp - text.measureText(count), baseline, text)
        }
    }
}
