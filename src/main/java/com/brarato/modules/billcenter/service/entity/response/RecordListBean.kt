package com.brarato.modules.billcenter.service.entity.response

/**
 * A fee row of a bill: [amount] due in all, [recePayment] settled, [leftPayment] still open;
 * [hasPay] 1 is collected, 2 paid out; [status] 1 or 5 locks the row. [editValue] is the open
 * amount as edited on screen; a new row (id 0) carries it in its JSON.
 */
class RecordListBean {
    var id = 0
    var typeId = 0
    var typeName: String? = null
    var hasPay = 1
    var status = 0
    var amount = 0f
    var recePayment = 0f
    var leftPayment = 0f
    var rentStart: String? = null
    var rentEnd: String? = null
    var editValue = 0f
}
