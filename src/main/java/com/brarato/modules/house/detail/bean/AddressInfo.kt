package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * 房源地址: the head of the detail page. [houseInfoStr] is the short name ("阳光小区 3栋1单元101"),
 * [address] the street address under it; the tapp ids name the published page of the listing.
 */
class AddressInfo : Serializable {
    var bizType = 0
    var houseId = 0
    var roomId = 0
    var buildingId = 0
    var houseInfoStr: String? = null
    var address: String? = null
    var addressFull: String? = null
    var estateName: String? = null
    var building: String? = null
    var unit: String? = null
    var houseNo: String? = null
    var tappHouseId = 0
    var tappRoomId = 0
    /** Whether the listing is published to tenants; only a published one can be previewed. */
    var isPublished = false
}
