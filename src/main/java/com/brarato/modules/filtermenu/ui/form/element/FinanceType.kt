package com.brarato.modules.filtermenu.ui.form.element

/** The label of a finance-type option ("1", "4,5", "3", "6"); other codes show as they are. */
fun String.financeTypeOptionToString(): String = when (this) {
    "1" -> "收款"
    "4,5" -> "提现"
    "3" -> "退款"
    "6" -> "手续费"
    else -> this
}
