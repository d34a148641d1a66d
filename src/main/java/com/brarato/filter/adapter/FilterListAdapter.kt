/*
 * Binds ListEntity items to list rows, colouring and bolding the text of checked rows. When
 * isNeedAll is set, an item with null data shows a fixed label for the unrestricted option.
 */
package com.brarato.filter.adapter

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterListAdapter<T>(data: List<ListEntity<T>>, private val optionToString: Convert<T, String?>?,
                           private val isNeedAll: Boolean) : BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_list_filter_layout, data) {

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        val holder = helper.getView<TextView>(R.id.txt_content)
        val data = item.data
        // With isNeedAll false, a null-data item gets no text here, but its colour and bold state
        // are still set below.
        if (isNeedAll && data == null) holder.text = "不限" else if (data != null) {
            holder.text = optionToString?.apply(data) ?: data.toString()
        }
        holder.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
        val paint = holder.paint
        paint.isFakeBoldText = item.isChecked
    }
}
