package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * 房屋信息 of a whole house, of the house a room belongs to, or of a building-rent room; also who
 * manages it (department or liable employee, and the employee who lets it).
 */
class HouseInfo : Serializable {
    var houseId = 0
    var styleId: Int? = null
    var bedrooms: Int? = null
    var livingRooms: Int? = null
    var toilets: Int? = null
    var area: Float? = null
    var floor: Int? = null
    var totalFloor: Int? = null
    var orientation: String? = null
    /** 0 可出租, 1 配置中. */
    var decorateStatus = 0
    var desc: String? = null
    var notes: String? = null
    var specials: HouseFeature? = null
    var amenities: HouseFeature? = null
    var departmentId: Int? = null
    var departmentName: String? = null
    var liableUserId: Int? = null
    var lendHouseUserId = 0
    var houseSerialNo: String? = null

    val layout get() = if (bedrooms == null) "-" else "${bedrooms}室${livingRooms ?: 0}厅${toilets ?: 0}卫"
    val areaText get() = area?.let { "${it}㎡" } ?: "-"
    val floorText get() = floor?.let { "$it/${totalFloor ?: "-"}层" } ?: "-"

    /** The grid of a whole house. */
    val aptInfo get() = listOf("户型" to layout, "面积" to areaText, "楼层" to floorText, "朝向" to (orientation ?: "-"))

    /** The grid of the house a shared room is in. */
    val roomInfo get() = listOf("户型" to layout, "面积" to areaText, "楼层" to floorText)

    /** The grid of a building-rent room. */
    val bldInfo get() = listOf("面积" to areaText, "楼层" to floorText, "朝向" to (orientation ?: "-"))
}
