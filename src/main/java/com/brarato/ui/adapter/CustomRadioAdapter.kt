package com.brarato.ui.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.dp
import com.brarato.ui.widget.Radio
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Options shown as outlined labels (the layout item_custom_radio, as in CustomRadioGroup), the
 * checked one in the theme colour. A tap checks that option alone, then reaches the item click
 * listener. [type] 1 lays each option across the whole width, 2 (for a horizontal list) as a label
 * as wide as its text.
 */
class CustomRadioAdapter(data: List<Radio>) : BaseQuickAdapter<Radio, BaseViewHolder>(R.layout.item_custom_radio, data) {

    var type = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.setOnClickListener { view ->
            val position = holder.bindingAdapterPosition - headerLayoutCount
            if (position in data.indices) {
                check(position)
                onItemClickListener?.onItemClick(this, view, position)
            }
        }
        return holder
    }

    /** Checks the option at [position] and unchecks the others. */
    fun check(position: Int) {
        data.forEachIndexed { index, radio -> radio.isChecked = index == position }
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Radio) {
        val textView = helper.getView<TextView>(R.id.tv_radio)
        textView.layoutParams = textView.layoutParams.apply {
            width = if (type == 2) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (type == 2) textView.setPadding(12.dp, 0, 12.dp, 0)
        textView.text = item.name
        val primary = ThemeCache.primary
        val normal = mContext.resources.getColor(R.color.fontLight, null)
        textView.setTextColor(if (item.isChecked) primary else mContext.resources.getColor(R.color.fontDark, null))
        textView.background = ResourceUtil.createShapeDrawable(
            radius = 4f, fillColor = Color.WHITE, strokeWidth = 1f, strokeColor = if (item.isChecked) primary else normal
        )
    }
}
