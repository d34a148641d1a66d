package com.brarato.service.entity.litepal

/**
 * A configurable item of the preferences (bank accounts, renter sources): [status] 1 means
 * enabled, [type] and [level] place it in the item tree.
 */
data class Feature(
    override val id: Int = 0,
    override val name: String = "",
    val status: Int = 0,
    val type: Int = 0,
    val level: Int = 0,
    val parentId: Int = 0
) : IdentifiableModel {

    override fun toString(): String = name
}
