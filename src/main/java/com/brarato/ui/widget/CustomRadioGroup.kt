/*
 * Shows a list of Radio items in a four-column grid, in a RecyclerView built in code. The Radio
 * objects themselves hold the checked state. A tap makes the tapped item the only checked one,
 * redraws every item and passes its position to the callback. The adapter draws text and border in
 * the theme color when an item is checked and in the normal font color when it is not.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.filter.GridVerticalItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.dip

/**
 * Choices shown four to a row; tapping one checks it alone and reports its position. reset
 * unchecks them all.
 */
class CustomRadioGroup(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private var callBack: RadioSelectCallBack? = null
    private val adapter = RadioAdapter()

    init {
        val recyclerView = RecyclerView(context)
        // The four columns here must match the column count of 4 given to the item decoration
        // below.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.addItemDecoration(GridVerticalItemDecoration(dip(10), 4))
        recyclerView.setPadding(dip(16), dip(10), dip(16), dip(10))
        // Sets isChecked on every Radio in the adapter's data. Tapping position 2 of 5 leaves only
        // the third checked.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEachIndexed { index, radio -> radio.isChecked = index == position }
            adapter.notifyDataSetChanged()
            callBack?.onSelected(position)
        }
        adapter.bindToRecyclerView(recyclerView)
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the items with the checked flags they already carry. Nothing is unchecked here.
     */
    fun setDate(data: List<Radio>): CustomRadioGroup {
        adapter.setNewData(data)
        return this
    }

    fun setSelectedCallback(callBack: RadioSelectCallBack): CustomRadioGroup {
        this.callBack = callBack
        return this
    }

    /**
     * Unchecks every item without calling the callback.
     */
    fun reset() {
        adapter.data.forEach { it.isChecked = false }
        adapter.notifyDataSetChanged()
    }

    private class RadioAdapter : BaseQuickAdapter<Radio, BaseViewHolder>(R.layout.item_custom_radio) {
        override fun convert(helper: BaseViewHolder, item: Radio) {
            val textView = helper.getView<TextView>(R.id.tv_radio)
            textView.text = item.name
            // One color serves both the text and the 0.5 border stroke, so a checked item changes
            // color as a whole.
            val color = if (item.isChecked) ThemeCache.primary else mContext.getColor(R.color.fontNormal)
            textView.setTextColor(color)
            textView.background = ResourceUtil.createShapeDrawable(radius = 2f, strokeWidth = 0.5f, strokeColor = color)
        }
    }
}
