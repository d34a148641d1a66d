package com.brarato.form.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.utils.ext.dp
import com.brarato.form.R
import com.brarato.form.helper.Form

/**
 * A thin line under each row, 16dp in from the left, drawn over the bottom of the row. In a
 * [Form] only rows whose element has decoration get one; in any other list every row but the last.
 */
class FormDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        paint.color = ContextCompat.getColor(parent.context, R.color.strokeLine)
        val left = parent.paddingLeft + 16.dp.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        val line = 0.5f.dp.coerceAtLeast(1f)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val draw = if (adapter is Form) adapter.getElement(position)?.decoration == true
            else position < adapter.itemCount - 1
            if (!draw) continue
            val bottom = child.bottom + child.translationY
            c.drawRect(left, bottom - line, right, bottom, paint)
        }
    }
}
