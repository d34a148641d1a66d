package com.brarato.ui.form.rule

import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse

/** A settlement fee row whose amount is above [min]; otherwise, or without a row, [message]. */
class CostSettlementRangeRule(private val min: Float, private val message: String) :
    Rule<PaymentRefundResponse.PrListBean?>() {

    override fun isValid(data: PaymentRefundResponse.PrListBean?): String? =
        if (data == null || data.amount <= min) message else null
}
