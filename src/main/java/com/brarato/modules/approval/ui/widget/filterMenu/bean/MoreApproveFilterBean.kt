package com.brarato.modules.approval.ui.widget.filterMenu.bean

import com.brarato.ext.format
import com.brarato.ext.minus
import com.brarato.modules.approval.constant.SettleStatusEnum
import java.util.Date

/** The choices of the settlement approvals' "筛选" panel: who handled the move-out and how many days back. */
class MoreApproveFilterBean(val applyEmployeeId: Int? = null, val days: Int? = null) {

    /**
     * As request parameters, a null clearing one: the days count back from today over the time
     * of the request on the pending tab, over the time of the approval on the other.
     */
    fun toServer(type: SettleStatusEnum): Map<String, Any?> {
        val time = if (type == SettleStatusEnum.PENDING) "unrentCommitTime" else "approvalTime"
        return mapOf(
            "applyEmployeeId" to applyEmployeeId,
            "${time}Start" to days?.let { Date().minus(it).format() },
            "${time}End" to days?.let { Date().format() }
        )
    }
}
