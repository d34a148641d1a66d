/*
 * Binds each HouseItemRep row into the promotion house list item. It fills the address and
 * description, a status label and color derived from houseStatus, an optional reduction line, a
 * thumbnail and a themed selection checkbox. The constructor flag decides once, for every row,
 * whether the checkbox is visible, while its checked state comes from each item's isCheck.
 */
package com.brarato.modules.promotion.ui.adapter

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.setTintDrawable
import com.brarato.ext.loadUrl
import com.brarato.ext.setCorner
import com.brarato.modules.house.service.entity.response.HouseItemRep
import kotlinx.android.synthetic.main.promotion_item_promotion_house.view.*

class PromotionAdapter(private val showCheckBox: Boolean) :
    BaseQuickAdapter<HouseItemRep, BaseViewHolder>(R.layout.promotion_item_promotion_house) {

    override fun convert(helper: BaseViewHolder, item: HouseItemRep) {
        helper.setText(R.id.tv_address, item.houseAddressStr)
            .setText(R.id.tv_description, item.houseInfoStr)
            .setText(
                R.id.tv_state,
                when (item.houseStatus) {
                    // Status 1 gives the vacancy label, with the day count appended unless
                    // vacantDays is zero, e.g. vacantDays 3 gives 空置3天. Codes other than 1, 2 and
                    // 5 get an empty label.
                    1 -> if (item.vacantDays != 0) {
                        "空置${item.vacantDays}天"
                    } else "空置"
                    2 -> "空房不可租"
                    5 -> "在租中"
                    else -> ""
                }
            )
            .setTextColor(
                R.id.tv_state,
                if (item.houseStatus == 1) {
                    // Only status 1 uses the theme primary color; every other status, including
                    // those with an empty label, uses fontLight.
                    ThemeCache.getPrimary()
                } else {
                    ContextCompat.getColor(mContext, R.color.fontLight)
                }
            )
            .setChecked(com.brarato.hangzhu1.R.id.cb_choice, item.isCheck)
            .setText(R.id.tv_reduction, item.activityStr)
            .setGone(R.id.ll_reduction, item.activityStr != null)
            .setGone(com.brarato.hangzhu1.R.id.cb_choice, showCheckBox)
        // The placeholder is used only when thumbnail is null; an empty string is still passed to
        // loadUrl.
        helper.getView<ImageView>(R.id.roundedIv).let { imageView ->
            imageView.setCorner(2f)
            if (item.thumbnail == null) {
                imageView.setImageResource(R.drawable.temp_img)
            } else {
                imageView.loadUrl(item.thumbnail)
            }
        }
        // The checkbox background is rebuilt on every bind from a tinted selected icon and an
        // untinted unselected one. Both drawables are forced non-null, so a missing resource
        // throws here.
        val cbChoiceDrawable = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        val cbChoiceNotDrawable = mContext.getDrawable(R.drawable.icon_choice_not)!!
        helper.itemView.cb_choice.background =
            ResourceUtil.getSelectedDrawable(cbChoiceDrawable!!, cbChoiceNotDrawable)
    }
}
