/*
 * Binds ListEntity items to grid cells. Each cell shows text from the optional converter, or from
 * the item's toString when there is no converter. A checked cell gets bold text, the theme colour
 * and a theme-filled background. An unchecked cell gets the normal text colour and a
 * background-coloured shape. The two rounded drawables are created lazily and shared by every
 * cell, so each checked-state toggle swaps in an existing instance.
 */
package com.brarato.filter.adapter

import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.filter.R
import com.brarato.filter.models.Convert
import com.brarato.filter.models.ListEntity

class FilterGridListAdapter<T> : BaseQuickAdapter<ListEntity<T>, BaseViewHolder> {
    private val optionToString: Convert<T, String?>?

    constructor(
            data: List<ListEntity<T>>,
            optionToString: Convert<T, String?>?) : super(R.layout.item_grid_list_filter_layout, data) {
        this.optionToString = optionToString
    }

    private val shapeThemeDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(radius = 2f, solidColor = ThemeCache.primary)
    }

    /**
     * Lazy because mContext is only available once the adapter is attached, which is before the
     * first convert call.
     */
    private val shapeNormalDrawable: GradientDrawable by lazy {
        ResourceUtil.createShapeDrawable(radius = 2f,
                solidColor = ContextCompat.getColor(mContext, R.color.background))
    }

    override fun convert(helper: BaseViewHolder, item: ListEntity<T>) {
        val contentView = helper.getView<TextView>(R.id.tv_content)
        val data = item.data
        // An item whose data is null gets no text or styling in this method.
        if (data != null) {
            contentView.text = optionToString?.apply(data) ?: data.toString()
            val paint = contentView.paint
            paint.isFakeBoldText = item.isChecked
            contentView.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontNormal))
            contentView.background = if (item.isChecked) shapeThemeDrawable else shapeNormalDrawable
        }
    }
}
