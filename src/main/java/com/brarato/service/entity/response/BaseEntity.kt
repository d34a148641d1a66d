package com.brarato.service.entity.response

/** A list response whose rows are in [data]. */
data class BaseEntity<T>(
    var data: List<T>? = null,
    var count: Int = 0
)
