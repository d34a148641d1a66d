/*
 * Models one house fee line, rendered as its name plus an amount that is fixed or a percentage of
 * rent; identity rests on the expense item id alone.
 */
package com.brarato.modules.house.detail.bean

import com.brarato.ext.formatNum
import java.io.Serializable

class FeeItem : Serializable {

    var expenseItem: Int? = 0
    var expenseItemName: String = ""
    var cycle: Int? = 13
    var feeType: Int? = 2
    var fee: Float? = 0F

    constructor()

    /**
     * 只传递项目名和金额的构造方法
     */
    constructor(expenseItemName: String, fee: Float?) : this() {
        this.expenseItemName = expenseItemName
        this.fee = fee
        this.cycle = null
    }

    /**
     * 获取格式化好的费用名称和金额
     */
    fun getDisplayTxt(price: PriceItem): String {
        return this.run {
            // Only items with a null cycle, as the two-argument constructor sets, get the monthly
            // suffix.
            val display = if (cycle == null) "/月" else ""

            var money: Float? = fee
            // Any fee type other than 2 reads fee as a percentage: price 3000 and fee 5 give 150.
            if (this.feeType != 2) {
                //金额类型为租金比例
                money = (price.price!! / 100) * fee!!
            }
            val unit = "¥${money?.formatNum() ?: "0.00"}$display"

            "${this.expenseItemName}：$unit"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FeeItem

        return expenseItem == other.expenseItem

    }

    override fun hashCode(): Int {
        return expenseItem ?: 0
    }
}
