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
    /** The name shown for the employee. */
    val employeeName: String get() = firstName

    val name: String get() = firstName

    override fun toString(): String = firstName
}
