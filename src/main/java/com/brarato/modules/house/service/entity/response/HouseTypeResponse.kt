package com.brarato.modules.house.service.entity.response

import java.io.Serializable

/** A house style (房型) of a building; pickers show its name. */
data class HouseTypeResponse(val id: Int = 0, val name: String = "") : Serializable {
    override fun toString() = name
}
