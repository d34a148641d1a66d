package com.brarato.service.entity.response

/**
 * The company (apartment brand) of the user. [settlePlan] 14 and 18 use the new wallet,
 * [isUsedZT] / [isUsedMXB] tell which payment modules are on.
 */
data class CompanyInfoResponse(
    var id: Int = 0,
    var flatName: String? = null,
    var flatDesc: String? = null,
    var cityId: Int = 0,
    var authFlag: Int = 0,
    var authStatus: Int = 0,
    var bestSignSurplusCount: Int = 0,
    var openMsgTemplate: Int = 0,
    var settlePlan: Int = 0,
    var isUsedZT: Boolean = false,
    var isUsedMXB: Boolean = false
)
