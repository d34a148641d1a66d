package com.brarato.service.entity.response

/**
 * A list response that also carries [otherData] (rows of a second kind) and [totalAmount] (the
 * number of rows waiting to be handled).
 */
data class BaseListWithOtherEntity<T>(
    var data: MutableList<T> = mutableListOf(),
    var otherData: MutableList<T> = mutableListOf(),
    var count: Int = 0,
    var totalAmount: Int = 0
)
