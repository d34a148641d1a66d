package com.brarato.modules.billcenter.service.entity.response

/** The payments made on a bill so far. */
class PaymentPaysResponse {
    var data: List<Pay>? = null

    /** One payment: [hasPay] 1 received, 2 paid; [statusStr] its approval state, such as "待审批". */
    class Pay {
        var hasPay = 0
        var amount = 0.0
        var payDateStr: String? = null
        var receTypeStr: String? = null
        var statusStr: String? = null
    }
}
