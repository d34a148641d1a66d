package com.brarato.ui.form.model

import com.brarato.common.UserManager
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.CycleModel
import java.io.Serializable

/**
 * An extra fee of a contract: its kind ([feeType]), how often it is charged ([feeCycle]) and its
 * amount ([fee]); [isOwner] tells the owner's contract from the tenant's.
 */
data class FeeCon(
    var feeType: IdentifiableModel,
    var feeCycle: IdentifiableModel,
    var fee: Float?,
    val isOwner: Boolean = false
) : Serializable {

    /** The cycle given by its id, looked up among the cycles of the contract side. */
    constructor(feeType: IdentifiableModel, feeCycle: Int?, fee: Float?, isOwner: Boolean) :
        this(feeType, cycleOf(feeCycle, isOwner), fee, isOwner)

    /** The fee as the server stores it: kind and cycle by their ids. */
    fun server() = Server(feeType.id, feeCycle.id, fee)

    data class Server(
        var feeType: Int? = null,
        var feeCycle: Int? = null,
        var fee: Float? = null
    ) : Serializable

    companion object {
        /** Cycle 13 is "随租金付", paid with the rent. */
        const val WITH_RENT = 13

        private fun cycleOf(id: Int?, isOwner: Boolean): IdentifiableModel {
            val cycleId = id ?: WITH_RENT
            return UserManager.feeOnCycleList(isOwner).firstOrNull { it.id == cycleId }
                ?: CycleModel(cycleId, if (cycleId == WITH_RENT) "随租金付" else "")
        }
    }
}
