package com.brarato.service.entity.litepal

import org.litepal.crud.LitePalSupport

/** A road (district) inside a [CityAreaData]. */
class CityAreaRoadData : LitePalSupport() {
    var id: Long = 0
    var roadId: String = ""
    var name: String = ""

    override fun toString(): String = name
}
