/*
 * Shows a horizontal row of channel labels and holds the chosen ChannelResponse as its value. A
 * single adapter is created with the element and reattached on each bind. Its inner class reads
 * the outer value to highlight the label whose channelType matches, and it sends taps back to
 * onLabelClick, which decides whether a tap selects.
 */
package com.brarato.modules.contract_tenant.element

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showError
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.ui.widget.XianYuNoPublishDialog

class ChannelElement(tag: String, val data: List<ChannelResponse>) :
    Element<ChannelResponse>(tag) {

    private val adapter = LabelAdapter(data)

    init {
        setLayoutId(R.layout.element_horizontal_recycler)
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val recyclerView = helper.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    fun onLabelClick(item: ChannelResponse) {
        // Checks run in order. An item with published 3 opens a dialog, and an item with enabled 0
        // shows its first message, or an empty error if it has none. Only the remaining items
        // become the value; the first two cases leave the selection unchanged.
        if (item.published == 3) {
            XianYuNoPublishDialog(context).show()
        } else if (item.enabled == 0) {
            showError(item.messages?.firstOrNull() ?: "")
        } else {
            this.value = item
        }
    }

    inner class LabelAdapter(data: List<ChannelResponse>) :
        BaseQuickAdapter<ChannelResponse, BaseViewHolder>(
            R.layout.item_channel_label_element,
            data
        ) {

        /**
         * Lazy, so the stroke takes the theme color at first use. One drawable instance is shared
         * as the background of every highlighted label.
         */
        private val shapeThemeDrawable: GradientDrawable by lazy {
            GradientDrawable().apply {
                setStroke(1, ThemeCache.primary)
            }
        }

        /**
         * Lazy, so mContext is read on the first bind rather than at construction.
         */
        private val shapeNormalDrawable: GradientDrawable by lazy {
            GradientDrawable().apply {
                setStroke(1, ContextCompat.getColor(mContext, R.color.fontLight))
            }
        }

        override fun convert(helper: BaseViewHolder, item: ChannelResponse) {
            val icon = helper.getView<ImageView>(R.id.extraIcon)
            val label = helper.getView<TextView>(R.id.labelTxt)
            label.text = item?.title
            icon.setVisible(item?.channelType == 15)
            if (value?.channelType == item?.channelType) {
                label.setTextColor(ThemeCache.primary)
                label.background = shapeThemeDrawable
            } else {
                label.setTxtColor(R.color.fontDark)
                label.background = shapeNormalDrawable
            }

            label.setOnClickListener {
                onLabelClick(item!!)
            }
        }

    }

}
