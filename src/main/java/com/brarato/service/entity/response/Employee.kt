package com.brarato.service.entity.response

/** An employee of the company. */
data class Employee(
    var id: Int = 0,
    var employeeId: Int = 0,
    var userId: Int = 0,
    var firstName: String = "",
    var userName: String = "",
    var realname: String = "",
    var mobilePhone: String? = null
) {
    override fun toString(): String = firstName
}
