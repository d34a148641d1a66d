package com.brarato.modules.approval.service.entity.response

/**
 * A move-out settlement to approve: its fee rows ([unrentRecords]), where the money goes and who
 * asked; [rentConType] the reason (1 expiry, 5 breach, 10 sublet, 15 and 17 room change, 20 agreed).
 */
class SettleApproveDetailResponse {
    var contractId = 0
    var payment: String? = null
    var firstName: String? = null
    var address: String? = null
    var unrentRecords: List<Record>? = null
    var orderPayDate: String? = null
    var receType = 0
    var payee: String? = null
    var accountNo: String? = null
    var bankId: Int? = null
    var rentEnd: String? = null
    var rentConType = 0
    var applyEmployee: String? = null
    var unrentEmployee: String? = null
    var paymentRemark: String? = null
    var approvalTime: String? = null
    var approvalEmployee: String? = null
    var approvalRemark: String? = null

    /** A fee row: [hasPay] 1 is received, otherwise paid out; [duration] its period. */
    class Record {
        var typeName: String? = null
        var duration: String? = null
        var hasPay = 0
        var amount: String? = null
    }
}
