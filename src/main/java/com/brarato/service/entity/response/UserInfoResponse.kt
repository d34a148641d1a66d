package com.brarato.service.entity.response

/** The personal information of the user; [gender] 0 is male, [country] a country key. */
data class UserInfoResponse(
    var id: Int = 0,
    var userName: String? = null,
    var firstName: String? = null,
    var gender: Int = 0,
    var country: Int? = null,
    var activityFlag: Int = 0,
    var idCard: String? = null,
    var mobilePhone: String? = null,
    var photo: String? = null,
    var photoFull: String? = null
)
