package com.brarato.modules.contract_tenant.bean

import java.io.Serializable

/**
 * How a contract was signed: the signing employee [sginUserId], the day [actSginTime]
 * (yyyy-MM-dd), the kind [tagId] (1 new, 5 renewal, 10 sublet, 15 room change) and, for a renewal,
 * the contract it continues [parentId].
 */
class ContractInfo(
    var sginUserId: Int = 0,
    var actSginTime: String = "",
    var tagId: Int = 1,
    var parentId: Int = 0
) : Serializable
