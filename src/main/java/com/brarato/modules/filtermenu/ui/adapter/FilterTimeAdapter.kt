package com.brarato.modules.filtermenu.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.models.ListEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A single-choice list of (id, text) options; the checked row is bold in the theme colour. */
class FilterTimeAdapter(data: List<ListEntity<Pair<Int, String>>>) :
    BaseQuickAdapter<ListEntity<Pair<Int, String>>, BaseViewHolder>(R.layout.item_list_filter_layout, data) {

    override fun convert(helper: BaseViewHolder, item: ListEntity<Pair<Int, String>>) {
        val textView = helper.getView<TextView>(R.id.txt_content)
        textView.text = item.data?.second
        textView.setTextColor(if (item.isChecked) ThemeCache.primary else ContextCompat.getColor(mContext, R.color.fontDark))
        textView.paint.isFakeBoldText = item.isChecked
    }
}
