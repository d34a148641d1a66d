package com.brarato.service.entity.response

/** An image of a house or room; the Full urls are absolute. */
data class HouseImageResponse(
    var id: Int = 0,
    var imageOriginUrl: String? = null,
    var imageOriginUrlFull: String? = null,
    var imageUrlFull: String? = null
)
