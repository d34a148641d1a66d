package com.brarato.service.entity.response

/** A post (job position) or, on the last level, an employee holding it. */
data class PostEmployeeResponse(
    var id: String = "",
    var name: String = "",
    var parentId: String? = null,
    var employeeId: Int = 0
)
