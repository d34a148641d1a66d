package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A house, room or building found by the search; [id] is the contract id when the result is a
 * contract, [status] 4 means rented.
 */
data class SearchHouseResponse(
    var id: Long? = null,
    var bizType: Int = 0,
    var houseId: Int = 0,
    var roomId: Int = 0,
    var buildingId: Int = 0,
    var addressFull: String = "",
    var address: String = "",
    var status: Int = 0,
    var applyName: String? = null,
    var applyPhone: String? = null,
    var flatmateId: String? = null
) : Serializable
