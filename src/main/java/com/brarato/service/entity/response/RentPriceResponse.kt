package com.brarato.service.entity.response

/** The preset rents per payment cycle, each a JSON [RentPrice]. */
data class RentPriceResponse(
    var monthRe: String? = null,
    var monthTRe: String? = null,
    var quarterRe: String? = null,
    var halfYearRe: String? = null,
    var yearRe: String? = null
)
