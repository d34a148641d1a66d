package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.Feature
import com.brarato.service.entity.litepal.IdentifiableModel

/**
 * The company's preference settings: common switches, contract defaults for owners (fl) and
 * tenants (fm), payment methods and bill items.
 */
data class PreferencesResponse(
    var comm: CommBean? = null,
    var contractCheck: ContractCheckBean? = null,
    var flContract: ContractBean? = null,
    var fmContract: ContractBean? = null,
    var receType: ReceTypeBean? = null,
    var billList: List<BillListBean>? = null,
    var accountList: List<Feature>? = null,
    var appRenterSource: List<Feature>? = null
) {

    /**
     * Common switches. The lock flags are 1 when the handler of an income / outcome may not be
     * changed; [bestSign] is 1 when electronic signing is on; [shareFeeType] lists the bill item
     * ids that are shared fees.
     */
    data class CommBean(
        var cityId: Int? = null,
        var bestSign: Int? = null,
        var incomePerLock: Int? = null,
        var outcomePerLock: Int? = null,
        var shareFeeType: List<Int>? = null,
        var meterReadingApproval: Int? = null
    )

    /**
     * [fmSpanFixed] is 1 when the tenant contract period may not be changed; [fm] is 1 when tenant
     * contracts need the administrator's approval.
     */
    data class ContractCheckBean(
        var fm: Int? = null,
        var fmSpanFixed: Int? = null
    )

    /** Contract defaults of one side (owner or tenant). */
    data class ContractBean(
        var depositList: List<DepositListBean>? = null,
        var addFeeList: List<AddFeeListBean>? = null,
        var cycleList: List<CycleListBean>? = null,
        var advanceList: List<AdvanceListBean>? = null,
        var hobbyDepositList: List<DepositListBean>? = null,
        var hobbyFeeList: List<AddFeeListBean>? = null
    )

    /** Payment methods for owner contracts, tenant contracts and bills. */
    data class ReceTypeBean(
        var flReceTypeList: List<ReceTypeListBean>? = null,
        var fmReceTypeList: List<ReceTypeListBean>? = null,
        var billReceTypeList: List<ReceTypeListBean>? = null
    )

    /** A deposit type; [fee] is its default amount when used as a preferred deposit. */
    data class DepositListBean(
        override var id: Int = 0,
        override var name: String = "",
        var isShow: Boolean = false,
        var isHobby: Boolean = false,
        var fee: Float? = null
    ) : IdentifiableModel {
        override fun toString(): String = description
    }

    /**
     * An additional fee item. [feeType] is its type id; [feeCycle] and [fee] are the defaults when
     * used as a preferred fee.
     */
    data class AddFeeListBean(
        override var id: Int = 0,
        override var name: String = "",
        var feeType: Int = 0,
        var isShow: Boolean = false,
        var isHobby: Boolean = false,
        var feeCycle: Int = 13,
        var fee: Float? = null
    ) : IdentifiableModel {
        override fun toString(): String = description
    }

    /** A payment cycle of the contract rent, e.g. 3 for "付3". */
    data class CycleListBean(
        override var id: Int = 0,
        override var name: String = "",
        var isShow: Boolean = true,
        var isHobby: Boolean? = null
    ) : IdentifiableModel {
        override fun toString(): String = description
    }

    /**
     * When the rent is collected. [advance] is the preferred number of days (or day of month).
     */
    data class AdvanceListBean(
        override var id: Int = 0,
        override var name: String = "",
        var isShow: Boolean = false,
        var isHobby: Boolean = false,
        var advance: Int = 0
    ) : IdentifiableModel {
        override fun toString(): String = description
    }

    /** A payment method; [type] 0 is an ordinary one. */
    data class ReceTypeListBean(
        override var id: Int = 0,
        override var name: String = "",
        var type: Int = 0,
        var isShow: Boolean = false,
        var isHobby: Boolean = false
    ) : IdentifiableModel {
        override fun toString(): String = description
    }

    /**
     * A bill item. Usable items have [type] 0, [level] 2 and [status] 1.
     */
    data class BillListBean(
        override var id: Int = 0,
        override var name: String = "",
        var type: Int = 0,
        var level: Int = 0,
        var status: Int = 0,
        var parentId: Int = 0
    ) : IdentifiableModel {
        override fun toString(): String = description
    }
}
