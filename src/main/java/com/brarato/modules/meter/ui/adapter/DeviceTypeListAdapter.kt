package com.brarato.modules.meter.ui.adapter

import com.brarato.R
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.formatNum
import com.brarato.modules.meter.service.entity.DeviceListResponse.DataBean.ChildListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Devices as swipe rows: the row (content) and the two menu buttons behind it go to the child click
 * listener. A lock offers 开门 and 授权; a meter 断电/通电 (断水/通水) after its state, and 抄表.
 */
class DeviceTypeListAdapter : BaseQuickAdapter<ChildListBean, BaseViewHolder>(R.layout.item_device_type) {

    override fun convert(helper: BaseViewHolder, item: ChildListBean) {
        val isLock = item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_LOCK
        val supply = if (item.deviceTypeEnum == DeviceTypeEnum.DEVICE_TYPE_ELECTRIC) "电" else "水"
        val state = when {
            item.onoffline != 1 -> "离线"
            isLock -> if (item.lowPower == 1) "低电" else "在线"
            else -> if (item.tripState == 2) "已断$supply" else "读数 ${item.readScale?.formatNum() ?: "--"}"
        }
        helper.setText(R.id.tv_address, item.address)
            .setText(R.id.tv_number, "编号：${item.sequenceId ?: "--"}")
            .setText(R.id.tv_state, state)
            .setText(R.id.right_menu_first, if (isLock) "开门" else if (item.tripState == 1) "断$supply" else "通$supply")
            .setText(R.id.right_menu_second, if (isLock) "授权" else "抄表")
            .addOnClickListener(R.id.content, R.id.right_menu_first, R.id.right_menu_second)
    }
}
