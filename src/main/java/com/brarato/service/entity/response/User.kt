package com.brarato.service.entity.response

/**
 * The signed-in user as returned by sign-in and registration. [activityFlag] is 0 while the
 * registration is under review and 1 once it has been reviewed.
 */
data class User(
    var userId: Int = 0,
    var companyId: Int = 0,
    var employeeId: Int = 0,
    var superFlag: Int = 0,
    var userName: String? = null,
    var firstName: String? = null,
    var mobilePhone: String? = null,
    var photo: String? = null,
    var activityFlag: Int = 1,
    var isDemo: Boolean = false
)
