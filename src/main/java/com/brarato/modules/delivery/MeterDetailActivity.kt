/*
 * Shows one meter as a short read-only form and, when editable, lets its reading be changed and
 * sent back. Gson rebuilds the meter from the intent's JSON and its rows go into a Form. On
 * confirm, the reading element's value is copied into that same Meter, which is serialized again
 * for the result.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getString
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.elelment.MeterEditElement
import com.brarato.ui.form.DividerElement

/**
 * One meter ("data", as JSON) and its reading. When "editable", the reading is entered and the meter
 * goes back as the result's "data" (an emptied reading counts as 0, as the row stores it).
 */
class MeterDetailActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val editable = intent.getBooleanExtra("editable", false)
        val meter = Gson().fromJson(intent.getString("data"), Meter::class.java)
        setToolbar(meter.meterTypeName)
        // The row is keyed "feeMeter" and starts from the stored reading, which is null when none
        // was entered.
        val reading = MeterEditElement(meter, editable, "feeMeter").setTitle("读数").setValue(meter.feeMeter)
        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))
        form.replaceElements(listOf(
            DividerElement.gap(),
            TextElement.disable("类型", meter.meterTypeName),
            TextElement.disable("说明", meter.desc ?: "无"),
            reading,
            DividerElement.bottom()
        ))
        findViewById<TextView>(R.id.saveBtn).apply {
            // Without this button, a read-only screen can only be left by going back, which
            // returns no data.
            setVisible(editable)
            text = "确定"
            setOnClickListener {
                window.decorView.findFocus()?.clearFocus()
                // An invalid reading keeps the screen open and leaves the meter as it was.
                if (form.extIsNotValid()) return@setOnClickListener
                meter.feeMeter = reading.value
                setResult(Activity.RESULT_OK, Intent().putExtra("data", Gson().toJson(meter)))
                finish()
            }
        }
    }
}
