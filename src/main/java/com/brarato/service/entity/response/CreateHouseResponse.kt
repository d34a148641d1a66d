package com.brarato.service.entity.response

import java.io.Serializable

/** The result of creating a shared house: its rooms, [bedRooms] of them. */
data class CreateHouseResponse(
    var houseId: Int = 0,
    var bizType: Int = 0,
    var bedRooms: Int = 0,
    var houseRooms: List<HouseRoomsBean> = emptyList()
) : Serializable {

    data class HouseRoomsBean(
        var houseId: Int = 0,
        var roomId: Int = 0,
        var serialNum: String = ""
    ) : Serializable
}
