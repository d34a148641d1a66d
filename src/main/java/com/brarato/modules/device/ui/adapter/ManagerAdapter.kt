/*
 * Binds ManagerInfoResponse items into list rows, with the constructor type choosing which fields
 * feed the address and the colour bar. Type 0 uses cleanAddress and priority, type 1 uses
 * repairAddress and repairState, and any other type uses the full address and viewState. The name
 * falls back to a placeholder, and the visit and order times are shown as given.
 */
package com.brarato.modules.device.ui.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.modules.device.service.entity.ManagerInfoResponse

class ManagerAdapter(private val type: Int) :
    BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder>(R.layout.item_manager) {

    override fun convert(helper: BaseViewHolder, item: ManagerInfoResponse) {

        val username = item.trackUserName
        val remark = item.remark

        val address = when (type) {
            0 -> cleanAddress(item)
            1 -> repairAddress(item)
            else -> item.addressFull ?: ""
        }

        val priority = when (type) {
            0 -> item.priority
            1 -> item.repairState
            else -> item.viewState
        }

        // Value 10 gives the theme primary colour and 5 gives yellow. Every other value, 1
        // included, falls to fontLight.
        val color = when (priority) {
            10 -> ThemeCache.primary
            5 -> ContextCompat.getColor(mContext, R.color.yellowColor)
            1 -> ContextCompat.getColor(mContext, R.color.fontLight)
            else -> ContextCompat.getColor(mContext, R.color.fontLight)
        }

        // A null or empty tracker name shows the unclaimed placeholder label instead.
        val name = if (username == null || username.isEmpty()) "待认领" else username

        helper.addOnClickListener(R.id.img_call_phone)
            .setText(R.id.tv_address, address)
            .setText(R.id.tv_name, name)
            .setText(R.id.tv_other, remark)
            .setText(
                R.id.tv_update_time_value,
                (item.orderDate ?: "") + "  " + (item.orderTime ?: "")
            )
            .setText(R.id.tv_visit_time_value, item.visitTime)
            .setBackgroundColor(R.id.img_line, color)
    }

    /**
     * 处理 报修 地址
     */
    private fun repairAddress(item: ManagerInfoResponse): String {
        // Each present part is appended after a separator. For example, addressFull A and
        // repairItemName D alone give "A > D", while a missing item name leaves a trailing " > ",
        // as in "A > B > ".
        var address = ""
        item.addressFull?.let { address = "$it > " }
        item.repairAreaName?.let { address = "$address$it > " }
        item.repairTypeName?.let { address = "$address$it > " }
        item.repairItemName?.let { address = "$address$it" }
        return address
    }

    /**
     * 处理 保洁 地址
     */
    private fun cleanAddress(item: ManagerInfoResponse): String {
        var address = ""
        // With addressFull absent and cleanTypeName C the result is just "C"; with both absent it
        // stays empty.
        item.addressFull?.let { address = "$it > " }
        item.cleanTypeName?.let { address = "$address$it" }
        return address
    }
}
