package com.brarato.modules.billcenter.service.entity.response

/**
 * A bill: [hasPay] 1 collects from the tenant or owner, 2 pays them; [status] 2 is pending and
 * 6 void (see BillStatus); [paymentType] the kind of bill (4, 7 and 11 are refunds, whose rows
 * come in [prList] instead of [recordList]). Amounts are in yuan.
 */
class PaymentInfoResponse {
    var id = 0
    var contractId = 0
    var paymentType = 0
    var billType = 0
    var hasPay = 0
    var status = 0
    var typeName: String? = null
    var firstName: String? = null
    var mobilePhone: String? = null
    var address: String? = null
    var payment = 0f
    var recePayment = 0f
    var leftPayment = 0f
    var rentAmount = 0f
    var deadLine: String? = null
    var remark: String? = null
    var enclosure: String? = null
    var wasteDate: String? = null
    var operateAccount: String? = null

    /** Reminders sent: remStatus 2 or remCount 3 allows no more. */
    var remStatus = 0
    var remCount = 0
    var canSplit = 0
    var splitStatus = 0
    var splitList: List<Split>? = null

    /** The account to pay into, for bills paid out. */
    var payee: String? = null
    var accountNo: String? = null
    var bankId: Int? = null
    var recordList: MutableList<RecordListBean>? = null
    var prList: MutableList<RecordListBean>? = null

    /** One part of a split bill. */
    class Split {
        var amount = 0f
    }
}
