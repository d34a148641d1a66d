/*
 * Lets the user edit a contract's signer, signing time and contract type, then returns the edited
 * ContractInfo to the caller as the activity result. The ContractInfo is read lazily from the
 * intent, and each form element's valueChange writes edits straight back into it. On save, date
 * and type are read again from the form and written once more before the result intent is built.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.create
import com.brarato.ext.format
import com.brarato.ext.put
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.ui.form.DividerElement

class SignInfoActivity : BaseActivity() {

    private val form by lazy {
        Form(this, findViewById(R.id.recyclerView))
    }

    private val info: ContractInfo by lazy {
        // The cast has no null check, so the starting intent must carry a ContractInfo under this
        // key.
        intent.getSerializableExtra("ContractInfo") as ContractInfo
    }

    // Tag 5 with a parent contract means this is a renewal
    private val isRenew: Boolean
        get() = info.tagId == 5 && info.parentId > 0

    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("签约信息")
        createForm()
        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            onSave()
        }
    }

    private fun createForm() {
        form.create {
            add(DividerElement.gap())

            put(EmployeeElement()) {
                // The match is null when no employee has the stored id, so the element starts
                // empty.
                val employee = employees.firstOrNull { employee -> employee.employeeId == info.sginUserId }
                title = "签约人"
                value = employee
                valueChange { e ->
                    info.sginUserId = e.value?.employeeId ?: 0
                }
            }

            put(DatePickerElement.createInstance("date")) {
                title = "签约时间"
                value = info.actSginTime.toDate()
                valueChange { e ->
                    info.actSginTime = e.value!!.format()
                }
            }

            put(PickerElement.createInstance<Int>("type")) {
                title = "合同类型"
                // For a renewal the picker shows 5 and is disabled. Otherwise it shows the stored
                // tagId, which may be outside the four options.
                value = if (isRenew) 5 else info.tagId
                valueChange { e ->
                    info.tagId = e.value ?: 1
                }
                disable(isRenew) // 如果是续租, 则不能修改合同类型
                decoration = false

                options = listOf(1, 5, 10, 15)

                optionToString = { type -> type.toString() }
            }
        }
    }

    fun onSave() {
        val values = form.getValues(false)
        val date = values["date"] as String
        val type = values["type"] as Int
        // The signer is not read here, so it changes only through its element's valueChange.
        info.actSginTime = date
        info.tagId = type
        val data = Intent()
        // This uses the same key the activity read its input from, so the caller can read the
        // result back under it.
        data.putExtra("ContractInfo", info)
        setResult(Activity.RESULT_OK, data)

        showMsg("保存成功")
        finish()
    }

}
