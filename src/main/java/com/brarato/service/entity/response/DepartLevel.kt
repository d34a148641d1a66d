package com.brarato.service.entity.response

/**
 * One node of the department tree as a level list: a department, or an employee when [id] starts
 * with "U". [parentId] links to the node of the previous level.
 */
data class DepartLevel(
    var id: String = "",
    var name: String = "",
    var parentId: String? = null,
    var level: Int = 0
) {
    /** [id] without its letter prefix: the number the server knows the node by. */
    val originId: String get() = id.trimStart { !it.isDigit() }
}
