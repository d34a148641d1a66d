package com.brarato.modules.billcenter.service.entity.response

/**
 * The settlement of a contract that ends (退租) or a reservation given up (退定): the deposit
 * paid and the fee rows to settle, with the account the money goes to.
 */
class PaymentRefundResponse {
    var paidDeposit = 0.0
    var billType = 0
    var payee: String? = null
    var accountNo: String? = null
    var bankId: Int? = null
    var prList: MutableList<PrListBean>? = null

    /**
     * A fee row: [hasPay] 1 income, 2 outgoing; [status] 1 or a [relateId] locks it; rows of
     * [localTypeId] 2 exist only here and are not reported when deleted.
     */
    class PrListBean {
        var id = 0L
        var typeId = 0
        var typeName: String? = null
        var hasPay = 1
        var amount = 0.0
        var status = 0
        var relateId: Int? = null
        var localTypeId = 0
        var rentStart: String? = null
        var rentEnd: String? = null

        /** 1 when the fee is shared among the tenants of a flat. */
        private var shareFlag = 0

        fun setShareFlag(flag: Int) {
            shareFlag = flag
        }
    }
}
