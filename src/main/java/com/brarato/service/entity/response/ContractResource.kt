package com.brarato.service.entity.response

/** A default room item or living cost of a contract. */
data class ContractResource(
    var typeId: Int = 0,
    var subTypeId: Int = 0,
    var itemId: Int = 0,
    var way: Int = 0,
    var count: Int = 0,
    var remark: String? = null
)
