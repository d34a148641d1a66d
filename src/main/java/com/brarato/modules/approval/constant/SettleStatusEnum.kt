package com.brarato.modules.approval.constant

/** The tabs of the move-out settlement approvals; [typeId] is sent as verifyFlag. */
enum class SettleStatusEnum(val typeId: Int, val title: String) {
    PENDING(1, "待审批"),
    DONE(2, "已审批")
}
