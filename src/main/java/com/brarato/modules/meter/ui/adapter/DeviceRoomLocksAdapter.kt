/*
 * Binds each authorization's name and mobile, its date range and its state. It labels the toggle
 * button after the status. It registers the row and both menu buttons with the child click
 * listener.
 */
package com.brarato.modules.meter.ui.adapter

import com.brarato.R
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A lock's authorizations as swipe rows: the row edits, the menu freezes (or resumes) and deletes. */
class DeviceRoomLocksAdapter : BaseQuickAdapter<DeviceLockAuthResponse, BaseViewHolder>(R.layout.item_lock_authorize) {

    override fun convert(helper: BaseViewHolder, item: DeviceLockAuthResponse) {
        // Status 0 shows as 正常 with a 冻结 action; any other status shows as 已冻结 with 解冻.
        val active = item.status == 0
        // Null parts print as empty text, so a missing mobile leaves only the name.
        helper.setText(R.id.tv_name, "${item.name ?: ""}  ${item.mobile ?: ""}")
            .setText(R.id.tv_time, "${item.startTime ?: ""} 至 ${item.endTime ?: ""}")
            .setText(R.id.tv_state, if (active) "正常" else "已冻结")
            .setText(R.id.right_toggle, if (active) "冻结" else "解冻")
            .addOnClickListener(R.id.content, R.id.right_delete, R.id.right_toggle)
    }
}
