package com.brarato.modules.approval.constant

/** The tabs of the meter-reading approvals; [typeId] is the billStatus of their rows. */
enum class MeterStatusEnum(val typeId: Int, val title: String) {
    PENDING(2, "待审批"),
    DONE(1, "已审批")
}
