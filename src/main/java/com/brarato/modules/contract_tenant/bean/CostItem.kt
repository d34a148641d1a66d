package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * A fee charged with the rent: the bill item [typeId] ([typeName]), its [price] and how it is paid
 * ([cycleId], [cycleName]: 13 with the rent, 14 at once, otherwise every so many months). Two items
 * of the same bill item are the same fee.
 */
class CostItem(
    var typeId: Int = 0,
    var typeName: String? = null,
    var price: Float? = null,
    var cycleId: Int? = null,
    var cycleName: String? = null
) : Serializable {
    override fun equals(other: Any?) = other is CostItem && other.typeId == typeId
    override fun hashCode() = typeId
}
