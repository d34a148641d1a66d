/*
 * A form element that shows a title with an optional promotion tag line and an optional tip line.
 * setDesc stores the tag and description from a ChannelResponse. convert hides each line when its
 * text is null or empty, so the new text appears on the next bind.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.service.entity.response.ChannelResponse

class PromotionElement(tag: String) : Element<String>(tag) {

    private var discount = 0
    private var desc: String? = null
    private var fishDesc: String? = null

    init {
        layoutId = R.layout.element_promotion
        setDecoration(false)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val addressTxt = helper.itemView.findViewById<TextView>(R.id.addressTxt)
        val promotionTxt = helper.itemView.findViewById<TextView>(R.id.promotionTxt)
        val tipTxt = helper.itemView.findViewById<TextView>(R.id.tipTxt)

        // Visibility follows the text, so a line with no text takes no space.
        promotionTxt.setVisible(!fishDesc.isNullOrEmpty())
        tipTxt.setVisible(!desc.isNullOrEmpty())

        addressTxt.text = title
        promotionTxt.text = fishDesc
        tipTxt.text = desc
    }

    /** 用setDesc方法代替 */
    @Deprecated("用setDesc方法代替")
    fun setDiscount(discount: Int): PromotionElement {
        this.discount = discount
        return this
    }

    fun setDesc(channelResponse: ChannelResponse?): PromotionElement {
        // A null response clears both fields, and both lines hide on the next bind.
        fishDesc = channelResponse?.tag
        desc = channelResponse?.desc

        return this
    }
}
