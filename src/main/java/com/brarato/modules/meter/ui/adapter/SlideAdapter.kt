package com.brarato.modules.meter.ui.adapter

import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** An estate of the side list; [choice] marks the one picked. */
class SlideTypeBean(val id: Int, val name: String?, var choice: Boolean)

/** The side list of estates, the picked one in the theme colour on white. */
class SlideAdapter(data: List<SlideTypeBean>) : BaseQuickAdapter<SlideTypeBean, BaseViewHolder>(R.layout.item_slide, data) {

    override fun convert(helper: BaseViewHolder, item: SlideTypeBean) {
        helper.getView<TextView>(R.id.tv_name).apply {
            text = item.name
            setTextColor(if (item.choice) ThemeCache.primary else mContext.getColor(R.color.fontDark))
        }
        helper.itemView.setBackgroundResource(if (item.choice) R.color.white else R.color.background)
    }
}
