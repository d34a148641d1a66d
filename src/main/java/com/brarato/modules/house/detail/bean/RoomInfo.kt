/*
 * Holds a shared-house room's fields as loaded for the detail page, and roomInfo turns them into
 * label–text pairs for its grid.
 */
package com.brarato.modules.house.detail.bean

import java.io.Serializable

/** 房间信息 of a room of a shared house. */
class RoomInfo : Serializable {
    var roomId = 0
    var serialNum: String? = null
    var area: Float? = null
    var orientation: String? = null
    /** 0 可出租, 1 配置中. */
    var decorateStatus = 0
    var desc: String? = null
    var specials: HouseFeature? = null
    var amenities: HouseFeature? = null

    /**
     * A missing value shows as "-".
     */
    val roomInfo
        get() = listOf("房间" to (serialNum ?: "-"), "面积" to (area?.let { "${it}㎡" } ?: "-"), "朝向" to (orientation ?: "-"))
}
