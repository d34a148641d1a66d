package com.brarato.modules.contract_tenant.bean

import com.brarato.modules.contract_tenant.model.ContractAction
import java.io.Serializable

/**
 * A tenant contract as the forms fill it and the server takes it (as JSON): what is done with it
 * ([action], see ContractAction), how it is signed ([contractType] 1 electronically online, 2 on
 * paper, 3 through a rental platform, where the tenant is invited by SMS to bind it), the contract
 * and its tenant.
 */
class ContractParam : Serializable {
    var action: Int = ContractAction.CREATE
    var contractType: Int = 2
    var contract = Contract()
    var flatmate = FlatMateInfo()

    /** A renewal keeps the tenant and goes on from the end of the contract it renews. */
    val isRenew: Boolean
        get() = action == ContractAction.RENEW

    /**
     * The contract's terms. Dates are yyyy-MM-dd; [rentType] 1 counts rent by day, 2 by calendar
     * month (which always takes deposit type 99); [depositType] is the number of months' deposit
     * (99 an amount of its own, [deposit]); [payCycle] the months paid at a time; [containFees] the
     * bill items the rent includes; [costs] the fees charged besides. [type] is 4 when a change is
     * made from the tenant's side. [sendMsg] 1 sends the tenant the signing SMS.
     */
    class Contract : Serializable {
        var id: Int? = null
        var type: Int? = null
        var bizType: Int = 0
        var houseId: Int = 0
        var roomId: Int = 0
        var buildingId: Int = 0
        var addressFull: String? = null
        var channelType: Int? = null
        var contractTemplateId: Int? = null
        var rentStart: String? = null
        var rentEnd: String? = null
        var rentType: Int = 1
        var rentPrice: Float? = null
        var payCycle: Int? = null
        var depositType: Int? = null
        var deposit: Float? = null
        var bookMoney: Float? = null
        var containFees: MutableList<Int>? = null
        var costs: MutableList<CostItem>? = null
        var livingCost: MutableList<Meter>? = null
        var deliverNow: Boolean = false
        var paidType: Int? = null
        var sendMsg: Int = 1
        var sginUserId: Int = 0
        var actSginTime: String? = null
        var tagId: Int = 1
        var parentId: Int = 0
        var remark: String? = null
    }
}
