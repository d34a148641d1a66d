package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * A city of the settings list. [id] is the local row id, [cityId] the server id.
 */
class CityData : LitePalSupport() {
    var id: Long = 0
    var cityId: String = ""
    var name: String = ""
    var chName: String = ""
    var enName: String = ""
    var parentId: Int = 0

    /** The areas saved for this city (matched through [CityAreaData.cityId]). */
    val cityAreaDataList: List<CityAreaData>
        get() = LitePal.where("cityId = ?", id.toString()).find(CityAreaData::class.java)

    override fun toString(): String = chName

    companion object {
        /** The server id of the city whose Chinese or plain name is [name], or "" if unknown. */
        fun findIdByName(name: String?): String {
            if (name.isNullOrEmpty()) return ""
            return (LitePal.where("chName = ?", name).findFirst(CityData::class.java)
                ?: LitePal.where("name = ?", name).findFirst(CityData::class.java))
                ?.cityId ?: ""
        }
    }
}
