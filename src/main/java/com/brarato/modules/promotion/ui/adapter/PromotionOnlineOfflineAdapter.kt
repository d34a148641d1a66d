/*
 * Binds PromotionOnlineOfflineRep rows for a promotion list whose status type and online flag are
 * fixed per adapter instance. Each bind fills the text, status and commission labels, and styles
 * an extra notice as either a failure reason or an uncompleted-item hint. It then loads the
 * thumbnail and passes a state string from PromotionFlavorUtil to unChangeStatus, which toggles a
 * spinning loading row and the checkbox artwork. That string depends on a flavor field set through
 * setPromotionFlavorEnum, which convert reads on every bind, so a change only shows on rows bound
 * afterwards.
 */
package com.brarato.modules.promotion.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.rotateRepeat
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setTintColor
import com.brarato.ext.setDrawableStart
import com.brarato.ext.loadUrl
import com.brarato.ext.setCorner
import com.brarato.ext.setVisible
import com.brarato.modules.promotion.data.PromotionFlavorEnum
import com.brarato.modules.promotion.data.PromotionStatusEnum
import com.brarato.modules.promotion.data.response.PromotionOnlineOfflineRep
import com.brarato.modules.promotion.utils.PromotionFlavorUtil
import kotlinx.android.synthetic.main.promotion_item_online_offline.view.*

class PromotionOnlineOfflineAdapter(private val type: PromotionStatusEnum, private val isOnline: Boolean) : BaseQuickAdapter<PromotionOnlineOfflineRep, BaseViewHolder>(R.layout.promotion_item_online_offline) {

    // Null until setPromotionFlavorEnum runs, and passed as-is to PromotionFlavorUtil.getStateStr
    // on every bind.
    private var promotionFlavorEnum: PromotionFlavorEnum? = null

    override fun convert(helper: BaseViewHolder, item: PromotionOnlineOfflineRep) {
        // Any status other than UNFINISH counts as failed. That switches the extra notice to the
        // failure text and style, and it makes the checkbox visible even in an online list.
        val failed = type != PromotionStatusEnum.UNFINISH
        // Null and 0f both render as 面议, e.g. 0f gives 佣金面议 while 2.5f gives 佣金2.5%.
        val commission = if (item.commissionValue == null || item.commissionValue == 0f) {
            "面议"
        } else {
            "${item.commissionValue}%"
        }
        // The label is hidden only when commissionValue is null and the list is UNFINISH or online.
        val hideCommission: Boolean = (type == PromotionStatusEnum.UNFINISH ||
                isOnline) && item.commissionValue == null
        // Taps on the thumbnail and the more area go to the adapter's item-child click listener,
        // so the host screen handles them.
        helper.addOnClickListener(R.id.roundedIv)
            .addOnClickListener(R.id.ll_more)
            .setText(R.id.tv_address, item.addressFull ?: "")
            .setText(R.id.description, item.houseInfoStr)
            .setText(R.id.tv_commission, "佣金$commission")
            .setText(
                R.id.tv_state,
                when (item.houseStatus) {
                    // Same label rule as the house adapter: status 1 with vacantDays 4 gives 空置4天,
                    // and unknown codes give an empty label.
                    1 -> if (item.vacantDays == 0) {
                        "空置"
                    } else {
                        "空置" + "${item.vacantDays}天"
                    }
                    2 -> "空房不可租"
                    5 -> "在租中"
                    else -> ""
                }
            )
            .setTextColor(
                R.id.tv_state,
                ContextCompat.getColor(
                    mContext,
                    if (item.houseStatus == 1) R.color.alert else R.color.fontLight
                )
            )
            .setChecked(com.brarato.hangzhu1.R.id.cb_choice, item.isCheck)
            .setGone(com.brarato.hangzhu1.R.id.cb_choice, failed || !isOnline)
            .setGone(R.id.tv_commission, !hideCommission)
            .getView<TextView>(R.id.tv_extra)
            .let { textView ->
                textView.text = if (failed) {
                    // Color, background and start icon below follow the same failed switch, alert
                    // styling versus yellow.
                    item.failedReason
                } else {
                    item.uncompletedItem
                }
                textView.setTextColor(ContextCompat.getColor(mContext, if (failed) R.color.alert else R.color.labelYellow))
                textView.setBackgroundResource(if (failed) R.drawable.corners_solid_alert008_r2 else R.drawable.corners_solid_lableyellow008_r2)
                textView.setDrawableStart(if (failed) R.drawable.ic_tips_warning_alert else R.drawable.ic_tips_warning_yellow)
                // The notice is hidden when the chosen text is null or empty, even though its
                // styling has already been applied.
                textView.setVisible(if (failed) !item.failedReason.isNullOrEmpty() else !item.uncompletedItem.isNullOrEmpty())
            }
        helper.getView<ImageView>(R.id.roundedIv).let { imageView ->
            imageView.setCorner(2f)
            // Here an empty thumbnail string also falls back to the placeholder, not only null.
            if (item.thumbnail.isNullOrEmpty()) {
                imageView.setImageResource(R.drawable.temp_img)
            } else {
                imageView.loadUrl(item.thumbnail)
            }
        }

        // A non-null state string makes unChangeStatus show the loading row with that text; null
        // hides the row.
        unChangeStatus(helper, PromotionFlavorUtil.getStateStr(item, promotionFlavorEnum))

        // The more label and icon are recolored to the theme on each bind.
        helper.itemView.tv_more.setTextColor(ThemeCache.getPrimary())
        helper.itemView.iv_more.setTintColor()

    }

    // With a null statusStr, the loading row is hidden and the unselected checkbox art is
    // icon_choice_not. Otherwise the row is shown with statusStr and a rotating icon, and the
    // unselected art becomes icon_choice_light. The selected art is always the tinted icon_choice,
    // and each forced non-null drawable throws if its resource is missing.
    private fun unChangeStatus(helper: BaseViewHolder, statusStr: String?) {
        val cbChoice = helper.getView<CheckBox>(com.brarato.hangzhu1.R.id.cb_choice)
        val loadingLayout = helper.getView<LinearLayout>(R.id.ll_loading)
        val loadingIm = helper.getView<ImageView>(R.id.iv_loading)
        val loadingTv = helper.getView<TextView>(R.id.tv_loading)
        val cbChoiceDrawable = mContext.getDrawable(R.drawable.icon_choice)?.setTintDrawable()
        if (statusStr == null) {
            loadingLayout.visibility = View.GONE
            cbChoice.background = ResourceUtil.getSelectedDrawable(
                cbChoiceDrawable!!,
                ContextCompat.getDrawable(mContext, R.drawable.icon_choice_not)!!
            )
        } else {
            loadingLayout.visibility = View.VISIBLE
            cbChoice.background = ResourceUtil.getSelectedDrawable(
                cbChoiceDrawable!!,
                mContext.getDrawable(R.drawable.icon_choice_light)!!
            )
            loadingIm.rotateRepeat()
            loadingTv.text = statusStr
        }
    }

    // Stores the flavor read by later convert calls; rows already on screen keep their old state
    // text until they are rebound.
    fun setPromotionFlavorEnum(type: PromotionFlavorEnum) {
        promotionFlavorEnum = type
    }
}
