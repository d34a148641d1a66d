package com.brarato.modules.filtermenu.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Grid cells of filter options: a checked cell has theme-coloured text and border, the others grey
 * text on the background colour. Options show through [optionToString], or toString().
 */
class FilterMultiAdapter<T>(data: List<ListEntity<T>>, private val optionToString: Convert<T, String>?) :
    BaseQuickAdapter<ListEntity<T>, BaseViewHolder>(R.layout.item_filter_multi, data) {

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        val textView = helper.getView<TextView>(R.id.tv_content)
        val data = item.data
        textView.text = if (data == null) "" else optionToString?.apply(data) ?: data.toString()
        textView.paint.isFakeBoldText = item.isChecked
        if (item.isChecked) {
            textView.setTextColor(ThemeCache.primary)
            textView.background = ResourceUtil.createShapeDrawable(radius = 2f, solidColor = ContextCompat.getColor(mContext, R.color.white),
                strokeWidth = 1f, strokeColor = ThemeCache.primary)
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.fontNormal))
            textView.background = ResourceUtil.createShapeDrawable(radius = 2f, solidColor = ContextCompat.getColor(mContext, R.color.background))
        }
    }
}
