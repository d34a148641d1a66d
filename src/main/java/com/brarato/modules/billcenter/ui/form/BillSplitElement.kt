/*
 * A form row with a fixed layout and no decoration that shows a split bill's minimum first
 * payment. The amount comes from the chainable setAmount and is shown as 0 when it is null.
 */
package com.brarato.modules.billcenter.ui.form

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.form.model.Element

class BillSplitElement(tag: String = "split") : Element<String>(tag) {
    private var amount: Float? = null

    init {
        setLayoutId(R.layout.element_split_tip).setDecoration(false)
    }

    fun setAmount(amount: Float?): BillSplitElement {
        this.amount = amount
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val tipTxt = helper.itemView.findViewById<TextView>(R.id.split_tip)
        tipTxt.text = "账单已拆分，第一笔最低支付 ${formatNum(amount ?: 0)} >"
    }

}
