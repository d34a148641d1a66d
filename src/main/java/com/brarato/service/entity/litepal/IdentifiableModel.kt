package com.brarato.service.entity.litepal

/**
 * A selectable option with a numeric id and a display text, as offered by pickers (deposit, fee,
 * cycle and payment types). [description] defaults to [name]; [ID] is another name for [id].
 */
interface IdentifiableModel {
    val id: Int
    val name: String
    val description: String
        get() = name
    val ID: Int
        get() = id
}
