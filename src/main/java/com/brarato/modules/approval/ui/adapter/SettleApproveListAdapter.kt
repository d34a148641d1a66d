/*
 * Binds one tenant move-out approval row: address, status name, rent cycle, amount, applicant and
 * remark. The colour of the status label and the visibility of the applicant and remark lines all
 * come from the same unrentStatus code.
 */
package com.brarato.modules.approval.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.findColor
import com.brarato.ext.nullOrEmpty
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse

/**
 * 期份审批（租客退租审批）
 */
class SettleApproveListAdapter : BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder>(R.layout.item_unrent_approve) {

    override fun convert(helper: BaseViewHolder, item: SettleApproveListResponse) {
        helper.run {
            // 标签颜色
            val statusColor = when (item.unrentStatus) {
                2 -> findColor(R.color.fontLight)
                4 -> ThemeCache.primary
                else -> findColor(R.color.labelGreen)
            }

            setText(R.id.tx_address, item.address)
                    .setText(R.id.tx_status, item.unrentStatusName)
                    .setText(R.id.tx_rent_range, "租期：${item.rentCycle}")
                    .setText(com.brarato.hangzhu1.R.id.tx_price, "金额：${item.payment}")
                    .setTextColor(R.id.tx_status, statusColor)
                    .setText(R.id.tx_apply_person, String.format("申请人：%s", item.unrentEmployee))
                    .setText(R.id.txt_remark, String.format("备注：%s", item.approvalRemark))
                    .setGone(R.id.tx_apply_person, item.unrentStatus == 1)
                    .setGone(R.id.txt_remark, item.unrentStatus == 4 && !item.approvalRemark.nullOrEmpty())

        }

    }

}
