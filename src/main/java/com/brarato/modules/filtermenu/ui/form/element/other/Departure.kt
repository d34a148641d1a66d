package com.brarato.modules.filtermenu.ui.form.element.other

/**
 * A move-out date choice: [departureType] 1 今天, 2 本周, 3 本月, 4 下月, 5 a custom range from
 * [departureStart] to [departureEnd] ("yyyy-MM-dd", either may be missing).
 */
data class Departure(
    val departureType: Int,
    val departureStart: String? = null,
    val departureEnd: String? = null
)
