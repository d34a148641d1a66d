package com.brarato.modules.contract_tenant.bean

/**
 * A tenant found by mobile phone. [authBinding] is 1 when the tenant has passed real-name
 * authentication, and then the name and id card details are fixed.
 */
data class FlatmateResponse(
    var firstName: String? = null,
    var mobilePhone: String? = null,
    var idNumType: Int? = null,
    var idNum: String? = null,
    var gender: Int? = null,
    var birthday: String? = null,
    var authBinding: Int? = null
)
