package com.brarato.modules.contract.service.entity.response

import java.io.Serializable

/**
 * A contract as the server has it. [billType] 5 is an owner (landlord) contract, otherwise a
 * tenant one; [flId] / [flatmateId] are its owner and tenant. Dates are yyyy-MM-dd. [depositCon]
 * and [feeCon] are JSON lists of its deposits and extra fees.
 */
data class ContractInfoResponse(
    var id: Int = 0,
    var billType: Int = 1,
    var bizType: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var flId: Int = 0,
    var flatmateId: Int = 0,
    var addressFull: String? = null,
    var rentStart: String? = null,
    var rentEnd: String? = null,
    var actSginTime: String? = null,
    var rentPrice: Float? = null,
    var paymentCycle: Int? = null,
    var depositType: Int? = null,
    var depositCon: String? = null,
    var feeCon: String? = null,
    var sginUserId: Int = 0,
    var contractNum: String? = null,
    var remark: String? = null
) : Serializable {
    /** The contract's own id, as a renewal names the contract it continues. */
    val contractId: Int
        get() = id
}
