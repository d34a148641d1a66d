package com.brarato.modules.meter.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Told the index of the filter picked in a [MeterRadioGroupHorList]. */
fun interface MeterSelectCallBack {
    fun onSelected(position: Int)
}

/** [space] pixels between the items of a horizontal list, none after the last. */
class HorListSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, if (position in 0 until last) space else 0, 0)
    }
}
