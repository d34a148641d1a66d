package com.brarato.service.entity.event

/**
 * Sent on the Bus when a push says a listing's promotion changed. [key] is "houseId-roomId",
 * [result] is 1 on success, and [message] explains any other result.
 */
data class PromotionRefreshByPushEvent(
    val key: String,
    val result: Int,
    val message: String? = null
)
