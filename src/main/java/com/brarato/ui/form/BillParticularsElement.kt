/*
 * Shows one fee record of a bill as a read-only row. The record given to the constructor becomes
 * the element's value, and convert fills the title, period and amount texts from it.
 */
package com.brarato.ui.form

import android.widget.TextView
import com.brarato.R
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.chad.library.adapter.base.BaseViewHolder

/** A fee row of a bill's details: its type and period, and its amount, + collected or - paid out. */
class BillParticularsElement(item: RecordListBean) : Element<RecordListBean>("") {

    init {
        layoutId = R.layout.element_bill_particulars
        value = item
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val item = value ?: return
        helper.getView<TextView>(R.id.titleTxt).text = item.typeName
        // A fixed label is used only when both period ends are null or empty. Otherwise the start
        // and end are joined.
        helper.getView<TextView>(R.id.periodTxt).text =
            if (item.rentStart.isNullOrEmpty() && item.rentEnd.isNullOrEmpty()) "无关联周期" else "${item.rentStart} 至 ${item.rentEnd}"
        // A hasPay of 1 gives a plus sign and any other value gives a minus. For example, hasPay 1
        // with amount 50 shows '+' followed by formatNum of 50.
        helper.getView<TextView>(R.id.valueTxt).text = "${if (item.hasPay == 1) '+' else '-'}${item.amount.formatNum()}"
    }
}
