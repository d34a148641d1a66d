package com.brarato.modules.contract.service.entity.response

/**
 * Dates on which a listing is already let or booked, from [startDate] to [endDate] inclusive
 * (yyyy-MM-dd); a missing end means open-ended.
 */
data class ShieldDatesResponse(
    var startDate: String? = null,
    var endDate: String? = null
)
