package com.brarato.service.entity.response

/** The permission codes of the user ("SUPER" grants all) and the discount permission. */
data class PermissionResponse(
    var codeList: List<String>? = null,
    var discountType: Int? = null
)
