package com.brarato.service.entity.response

/** An estate (community) of the side menu. */
data class SlideContentResponse(
    var id: Int = 0,
    var name: String? = null,
    var shortName: String? = null
)
