package com.brarato.service.entity.response

/** Number of houses, rooms and buildings. */
data class HouseCountResponse(
    var houseCount: Int = 0,
    var roomCount: Int = 0,
    var buildingCount: Int = 0
)
