package com.brarato.modules.billcenter.constant

/** The states of a bill, as the server numbers them. */
object BillStatus {
    const val PENDING = 2
    const val VOID = 6

    fun getName(status: Int): String = when (status) {
        1 -> "未出账"
        PENDING -> "待处理"
        3 -> "已完成"
        4 -> "审批中"
        5 -> "已关闭"
        VOID -> "已作废"
        else -> ""
    }
}
