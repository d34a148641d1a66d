package com.brarato.service.entity.litepal

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.litepal.crud.LitePalSupport

/**
 * A business area of a city. [cityId] is the local row id of its [CityData]; the roads are kept
 * in the row as JSON.
 */
class CityAreaData : LitePalSupport() {
    var id: Long = 0
    var areaId: String = ""
    var name: String = ""
    var cityId: Long = 0
    private var roadListJson: String = "[]"

    var cityAreaRoadDataList: List<CityAreaRoadData>
        get() = try {
            Gson().fromJson<List<CityAreaRoadData>>(
                roadListJson, object : TypeToken<List<CityAreaRoadData>>() {}.type
            ) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
        set(value) {
            roadListJson = Gson().toJson(value.map { RoadJson(it.roadId, it.name) })
        }

    override fun toString(): String = name

    private class RoadJson(val roadId: String, val name: String)
}
