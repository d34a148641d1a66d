/*
 * Reuses the rent-info layout with only the save button shown. onCreate configures five form
 * elements, and the type options come from UserManager.billList() with the first one preselected.
 * On save, the form is validated, a RecordListBean is built from the element values, and the bean
 * is returned serialized with Gson.
 */
package com.brarato.modules.billcenter.ui.activity

import android.content.Intent
import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.InputElement
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_rent_info.*

/**
 * Adds a fee row to a bill being edited: its type, whether it is collected or paid out, its
 * amount and period ("start" and "end" preset it). Returns the row as JSON in "data".
 */
class BillAddActivity : BaseActivity() {
    // Lazy, so the form is created on first use in onCreate, after super.onCreate.
    private val form by lazy { Form(this, recyclerView) }
    // The keys mirror RecordListBean's field names, but onSave reads each element's value
    // directly.
    private val type = PickerElement.createInstance<IdentifiableModel>("typeId")
    private val hasPay = PickerElement.createInstance<Int>("hasPay")
    private val amount = InputElement.float("amount")
    private val start = DatePickerElement.createInstance("rentStart")
    private val end = DatePickerElement.createInstance("rentEnd")

    override fun buildView() = R.layout.activity_rent_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("添加费用")
        cancelBtn.setVisible(false)
        val types = UserManager.billList()
        // With no bill types, firstOrNull leaves the type empty, and the required rule then blocks
        // saving.
        type.setOptions(types).setOptionToString { it.description }.setValue(types.firstOrNull())
            .addRule(Rule.required("请选择费用类型")).setTitle("费用类型")
        // 1 is preselected, so a new row defaults to collecting.
        hasPay.setOptions(listOf(1, 2)).setOptionToString { if (it == 1) "收款" else "付款" }.setValue(1).setTitle("收支")
        amount.setHint("必填").addRule(Rule.minFloat(0f, "金额须大于0", "请填写金额")).setTitle("金额")
        // The period is preset from the date strings passed in by the caller.
        start.setValue(intent.getString("start").toDate()).setTitle("开始时间")
        end.setValue(intent.getString("end").toDate()).setTitle("结束时间")
        form.replaceElements(listOf(DividerElement.gap(), type, hasPay, amount, start, end))
        saveBtn.onClick { onSave() }
    }

    private fun onSave() {
        // If any rule fails, nothing is returned. The required rule on type is what lets the !!
        // below assume a value.
        if (form.extIsNotValid()) return
        val item = RecordListBean().apply {
            typeId = type.value!!.id
            typeName = type.value!!.description
            // The fallbacks are 1 (collect) when hasPay is unset and 0 when amount is unset.
            hasPay = this@BillAddActivity.hasPay.value ?: 1
            amount = this@BillAddActivity.amount.value ?: 0f
            // A new row has nothing settled yet, so its open amount and its edited value both
            // equal the full amount: 120 due gives leftPayment 120 and editValue 120. id stays 0,
            // which marks the row as new.
            leftPayment = amount
            editValue = amount
            // A cleared date becomes null.
            rentStart = start.value?.format()
            rentEnd = end.value?.format()
        }
        // Only this path sets RESULT_OK; leaving by back returns no "data".
        setResult(RESULT_OK, Intent().putExtra("data", Gson().toJson(item)))
        finish()
    }
}
