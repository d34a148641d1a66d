package com.brarato.modules.contract.service.entity.response

import com.brarato.service.entity.response.Refund

/**
 * What revoking a booking pays back: the [refunds] (bill item and amount, the amount paid to
 * begin with) and the account it goes to.
 */
data class RefundResponse(
    var paymentId: Int = 0,
    var bankId: Int = 0,
    var payee: String = "",
    var accountNo: String = "",
    var refunds: List<Refund>? = null
)
