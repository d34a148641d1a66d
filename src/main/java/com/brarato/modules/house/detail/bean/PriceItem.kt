/*
 * One payment-cycle price plan identified by its month count, with an enable flag, prices and an
 * optional fee list.
 */
package com.brarato.modules.house.detail.bean

import java.io.Serializable

/**
 * 月付类型
 * 1-月付 2-双月付 3-季付 6-半年付 12-年付
 */
class PriceItem : Serializable {
    var enable = false
    var months = 1

    var price: Float? = 0f

    var lowestPrice: Float? = 0f

    var list: MutableList<FeeItem>? = null
    /**
     * Any months value other than 1, 2, 3, 6 or 12 gives an empty name.
     */
    val monthName
        get() = when (months) {
            1 -> "月付"
            2 -> "双月付"
            3 -> "季付"
            6 -> "半年付"
            12 -> "年付"
            else -> ""
        }

    /**
     * Only months is compared, so items with the same cycle but different prices are equal, and a
     * set keeps just one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PriceItem
        if (months != other.months) return false
        return true
    }

    override fun hashCode(): Int {
        return months
    }
}
