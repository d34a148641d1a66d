package com.brarato.modules.contract_tenant.model

import com.brarato.common.UserManager
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.CycleModel

/** The company's contract preferences, as the contract forms use them. */
class ContractPrefs {

    /** The contract lengths offered when picking the period: months and label. */
    val ownerRentDuration: List<Pair<Int, String>> =
        listOf(1 to "1个月", 3 to "3个月", 6 to "半年", 12 to "1年", 24 to "2年")

    /** True when the company fixes the tenant contract period, so its end date is not edited. */
    val isRentDurationLocked: Boolean
        get() = UserManager.getPreference()?.contractCheck?.fmSpanFixed == 1

    /**
     * The fee items a rent may include: the company's bill items, then any of [selected] that is
     * no longer among them, so an earlier choice can still be seen and removed.
     */
    fun getContainFees(selected: List<Int>): List<IdentifiableModel> {
        val items = UserManager.billList()
        val missing = selected.filter { id -> items.none { it.id == id } }.map { CycleModel(it, "费用$it") }
        return items + missing
    }
}
