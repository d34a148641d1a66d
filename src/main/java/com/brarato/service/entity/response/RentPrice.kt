package com.brarato.service.entity.response

/** A preset rent of one payment cycle; used only when [enable] is true. */
data class RentPrice(
    var enable: Boolean? = null,
    var price: String? = null
)
