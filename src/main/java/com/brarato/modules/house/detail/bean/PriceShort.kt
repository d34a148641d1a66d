/*
 * Short-term rent amounts with an enable flag, turned into label and price pairs for display.
 */
package com.brarato.modules.house.detail.bean

import com.brarato.ext.formatNum
import java.io.Serializable

/**
 * 短租价格信息
 */
class PriceShort : Serializable {
    /**费用 服务费*/
    var fee :Float?=null

    /**费用 日租金*/
    var price :Float?=null

    /**费用 押金*/
    var deposit :Float?=null

    /**是否开启 */
    var enable = false

    /**
     * Adds rent, then fee, then deposit, skipping null, zero or negative amounts; e.g. price 120,
     * fee null, deposit 50 gives two pairs, each value prefixed with ¥.
     */
    fun getPairs(): List<Pair<String, String>> {
        val pairs = mutableListOf<Pair<String, String>>()
        (price ?: 0f).takeIf { it > 0 }?.also {
            pairs.add("日租金" to "¥${it.formatNum()}")
        }
        (fee ?: 0f).takeIf { it > 0 }?.also {
            pairs.add("服务费" to "¥${it.formatNum()}")
        }
        (deposit ?: 0f).takeIf { it > 0 }?.also {
            pairs.add("押金" to "¥${it.formatNum()}")
        }
        return pairs
    }
}
