package com.brarato.modules.billcenter

import com.brarato.common.UserManager

/**
 * The permission codes of tenant bills (BILLFM_); refund bills (payment types 4, 7 and 11) have
 * codes of their own for settling and editing.
 */
object BillPermission {
    private val REFUNDS = intArrayOf(4, 7, 11)

    private fun has(code: String) = UserManager.hasPermission(code)

    /** 收款 or 付款 on a bill, or settling a refund. */
    fun canOperate(isCollect: Boolean, paymentType: Int) = has(
        when {
            paymentType in REFUNDS -> "BILLFM_TK"
            isCollect -> "BILLFM_SK"
            else -> "BILLFM_FK"
        }
    )

    /** 催租, the same code as the batch reminders. */
    fun canPrompt() = has("NOTICES_S")

    /** Taking back a void. */
    fun canCancel() = has("BILLFM_CX")

    fun canEdit(paymentType: Int) = has(if (paymentType in REFUNDS) "BILLFM_TKBJ" else "BILLFM_BJ")

    fun canChangeDate(paymentType: Int) = has(if (paymentType in REFUNDS) "BILLFM_TKXG" else "BILLFM_XG")

    fun canVoid() = has("BILLFM_ZF")
}
