package com.brarato.modules.device.ui.activity

/** The label of a work order's urgency: 1 紧急, 5 一般, anything else 不紧急. */
internal fun employeeState(state: Int?): String = when (state) {
    1 -> "紧急"
    5 -> "一般"
    else -> "不紧急"
}

/** The label of a work order's status; 2 and 5 both read 关闭. */
internal fun statusToString(status: Int?): String = when (status) {
    1 -> "新创建"
    4 -> "跟进中"
    6 -> "已暂停"
    2, 5 -> "关闭"
    else -> "未知"
}
