package com.brarato.service.entity.response

import com.brarato.service.entity.litepal.IdentifiableModel

/** A fixed payment cycle option, e.g. 13 "随租金付". */
data class CycleModel(
    override val id: Int,
    override val name: String
) : IdentifiableModel {
    override fun toString(): String = name
}
