package com.brarato.service.entity.response

/**
 * A page of a list: [data] holds the rows, [count] the total number of rows on the server.
 */
data class CommonResponse<T>(
    var data: MutableList<T> = mutableListOf(),
    var count: Int = 0,
    var pageNum: Int = 0,
    var pageSize: Int = 0
)
