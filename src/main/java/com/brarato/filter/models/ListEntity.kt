package com.brarato.filter.models

/**
 * One row of a filter list: an option ([data]) and whether it is checked. A row without data is
 * the "all" row.
 */
class ListEntity<T> {
    @JvmField
    var checked: Boolean = false

    @JvmField
    var data: T? = null

    constructor(checked: Boolean) {
        this.checked = checked
    }

    constructor(data: T) {
        this.data = data
    }

    constructor(checked: Boolean, data: T) {
        this.checked = checked
        this.data = data
    }

    var isChecked: Boolean
        get() = checked
        set(value) {
            checked = value
        }
}
