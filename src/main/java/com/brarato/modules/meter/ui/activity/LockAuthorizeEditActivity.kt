/*
 * Shows a form of name, mobile, start date and end date for one lock. When editing, the fields are
 * filled from the passed authorization. On save it checks the form rules and sends the values
 * either to the edit request or to the add request. It closes the screen from that request's
 * callback. The lazy extras decide the mode, so the toolbar title, the filled values and the
 * request chosen all follow isEdit.
 */
package com.brarato.modules.meter.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.rule.Rule
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.ui.form.DividerElement

/**
 * Adds an authorization to the lock "lockId" (a Long), or edits "lockData" when "isEdit": who may
 * open it and from which day to which.
 */
class LockAuthorizeEditActivity : BaseActivity() {

    /**
     * Falls back to 0 when the extra is absent; the value goes to both requests as it stands.
     */
    private val lockId by lazy { intent.getLongExtra("lockId", 0) }
    private val auth by lazy { intent.getSerializableExtra("lockData") as? DeviceLockAuthResponse }
    /**
     * Edit mode needs both the flag and a readable DeviceLockAuthResponse extra. With the flag set
     * but no authorization, the screen adds a new one instead.
     */
    private val isEdit by lazy { intent.getBooleanExtra("isEdit", false) && auth != null }
    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (isEdit) "编辑授权" else "门锁授权")
        form.replaceElements(listOf(
            DividerElement.gap(),
            EditElement.eText("name").setHint("请填写姓名").setTitle("姓名").setValue(auth?.name)
                .addRule(Rule.required("请填写姓名")),
            EditElement.eText("mobile").setHint("请填写手机号").setTitle("手机号").setValue(auth?.mobile)
                .addRule(Rule.required("请填写手机号")),
            DatePickerElement.createInstance("startTime").setValue(auth?.startTime?.toDate()).setTitle("开始日期")
                .addRule(Rule.required("请选择开始日期")),
            DatePickerElement.createInstance("endTime").setValue(auth?.endTime?.toDate()).setTitle("结束日期")
                .addRule(Rule.required("请选择结束日期")),
            DividerElement.bottom()
        ))
        findViewById<TextView>(R.id.saveBtn).apply {
            text = "确认授权"
            setOnClickListener { save() }
        }
    }

    private fun save() {
        // Stops here when any required rule fails, such as an empty mobile or an unpicked date.
        if (form.extIsNotValid()) return
        val values = form.getValues(false)
        val service = Net.createRx<DeviceService>()
        // A local copy, so the null check below can smart-cast it; the lazy property itself cannot
        // be smart-cast.
        val auth = auth
        val request = if (isEdit && auth != null) service.editLockAuth(lockId, auth.authId.toLong(), values)
        else service.addLockAuth(lockId, values)
        // The callback shows the success message and finishes, returning to the screen that opened
        // this one.
        request.enqueue(this) {
            showMsg("授权成功")
            finish()
        }
    }
}
