/*
 * Builds the form that revokes a booking: a title, one amount row per refund, proof images and a
 * required reason. RefundElement binds a Refund's name and amount into a reused input layout, and
 * typed amounts are written straight into that Refund. create adds the rows in display order and
 * tags each refund row by its index.
 */
package com.brarato.ui.form.create

import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.brarato.R
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.service.entity.response.Refund
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TxtElement
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The form that revokes a booking: one row per refund ("refund_<n>", the amount to pay back of a
 * bill item, the amount paid to begin with), the proof and the reason.
 */
class CreateRevokeForm {

    /** A refund: the bill item's name and the amount to type. */
    class RefundElement(tag: String) : Element<Refund>(tag) {
        init {
            layoutId = R.layout.element_input
            // Every refund row needs an amount; a null typeName is left out of the message.
            addRule(object : Rule<Refund>() {
                override fun isValid(data: Refund): String? =
                    if (data.amount == null) "请填写${data.typeName ?: ""}退款金额" else null
            })
        }

        override fun convert(helper: BaseViewHolder) {
            super.convert(helper)
            helper.itemView.findViewById<TextView>(R.id.titleTxt).text = value?.typeName
            val edit = helper.itemView.findViewById<EditText>(R.id.valueTxt)
            // Decimal number keyboard, so amounts like 12.5 can be typed.
            edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            edit.hint = "请输入"
            (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
            // The text is set before the new watcher is added, so this write does not change the
            // amount.
            edit.setText(value?.amount?.toString() ?: "")
            // Text that does not parse, or an empty box, sets the amount to null, and the rule
            // then reports it.
            val watcher = edit.doAfterTextChanged { value?.amount = it?.toString()?.toDoubleOrNull() }
            // Stored so the next bind can find and remove this watcher.
            edit.setTag(R.id.form_element_watcher, watcher)
        }
    }

    companion object {
        /**
         * With no response, or no refunds in it, only the title, proof and reason rows are added.
         */
        fun create(form: Form, refund: RefundResponse?) {
            val list = ArrayList<Element<*>>()
            list.add(TxtElement.lightTitle("退款信息"))
            // Tags follow the list position: refund_0, refund_1 and so on.
            refund?.refunds?.forEachIndexed { i, item ->
                list.add(RefundElement("refund_$i").setValue(item.copy()))
            }
            list.add(ImageSelectorElement("proofImages").setTitle("凭证"))
            list.add(TextAreaElement.createInstance("remark").setHint("请输入撤销原因").setTitle("撤销原因")
                .addRule(Rule.required("请填写撤销原因")))
            form.replaceElements(list)
        }
    }
}
