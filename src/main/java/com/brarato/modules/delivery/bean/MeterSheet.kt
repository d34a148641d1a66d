package com.brarato.modules.delivery.bean

import java.io.Serializable

/**
 * A contract's property hand-over record: the house, the tenant and the contract, and whether the
 * hand-over is done ([deliveryStatus] 1; 2 while it is to be done).
 */
class MeterSheet(
    var contractId: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var bizType: Int = 0,
    var billType: Int = 0,
    var houseNo: String = "",
    var estateName: String = "",
    var addressFull: String = "",
    var firstName: String = "",
    var mobilePhone: String = "",
    var contractNum: String = "",
    var statusStr: String = "",
    var rentStart: String = "",
    var conRentEnd: String = "",
    var deliveryStatus: Int = 0,
    var deliveryDate: String? = null,
    var deliveryTime: String = "",
    var createTime: Long = 0
) : Serializable {
    val isDelivered: Boolean get() = deliveryStatus == 1
}
