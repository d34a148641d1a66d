// stand-in for BaseRecyclerViewAdapterHelper 2.x, written from the callers
package com.chad.library.adapter.base.entity

/** An item of a BaseMultiItemQuickAdapter; [itemType] picks the layout registered with addItemType. */
interface MultiItemEntity {
    val itemType: Int
}
