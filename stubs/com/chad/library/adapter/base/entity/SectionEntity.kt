// stand-in for BaseRecyclerViewAdapterHelper 2.x, written from the callers
package com.chad.library.adapter.base.entity

/**
 * An item of a BaseSectionQuickAdapter: either a header (with [header] text) or a row carrying [t].
 * A header's [t] is null at run time, so read [t] only on rows.
 */
abstract class SectionEntity<T> {
    val isHeader: Boolean
    val header: String?
    val t: T

    @Suppress("UNCHECKED_CAST")
    constructor(isHeader: Boolean, header: String?) {
        this.isHeader = isHeader
        this.header = header
        this.t = null as T
    }

    constructor(t: T) {
        this.isHeader = false
        this.header = null
        this.t = t
    }
}
