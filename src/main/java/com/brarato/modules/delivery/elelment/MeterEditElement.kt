/*
 * Shows a meter reading as an editable form row whose Float value is committed only when the input
 * loses focus. For smart meters in editable mode, a refresh button fetches the latest reading over
 * the network and writes it into both the text field and value. Non-editable rows are dimmed and
 * use a placeholder hint.
 */
package com.brarato.modules.delivery.elelment

import android.text.TextUtils

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.ext.formatNum
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.utils.DecimalFilter

import kotlinx.android.synthetic.main.element_meter_edit.view.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MeterEditElement(
    val data: Meter,
    val editable: Boolean,
    tag: String = ""
) : Element<Float>(tag) {

    init {
        layoutId = R.layout.element_meter_edit
        decoration = false
        requiredTitle = true
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        with(helper.itemView) {
            nameTxt.text = title
            editTxt.isEnabled = editable
            editTxt.filters = arrayOf(DecimalFilter(6, 2))
            refreshBtn.setVisible(editable && data.isSmart)
            if (editable) {
                editTxt.setTxtColor(R.color.fontDark)
                // A null value leaves the field empty, so the hint shows through.
                editTxt.setText(value?.let { formatNum(it) })
                editTxt.hint = if (data.isSmart) "请输入/点击拉取当前读数" else "请输入"
            } else {
                editTxt.setTxtColor(R.color.fontLight)
                editTxt.setText(value?.let { formatNum(it) })
                editTxt.hint = "--"
            }
            // This is attached even when the button is hidden, but it can only fire when
            // refreshBtn is visible.
            refreshBtn.setOnClickListener {
                readMeter {
                    editTxt.setText(formatNum(it))
                    value = it
                }
            }
            editTxt.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // Blank text commits 0f, not null. Commas are stripped, so "1,234.5" becomes
                    // 1234.5. Text that still fails to parse also falls back to 0f through the
                    // elvis.
                    value = if (TextUtils.isEmpty(editTxt.text)) 0f else editTxt.text.toString()
                        .replace(",", "").toFloatOrNull() ?: 0f
                }
            }
        }
    }

    // Pulls the latest reading of the meter; 0 when there is none.
    fun readMeter(callback: (Float) -> Unit) {
        // Runs on the main scope, so the callback can touch views directly. If the request throws,
        // NetErrorHandler receives it and the callback is never reached.
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(MeterApi::class.java)
            val resp = api.readLogs(data.typeId, data.meterId)
            // Only the first log entry is used. A missing or empty list yields 0f.
            val value = resp.data?.firstOrNull()
            callback(value?.readScale ?: 0f)
        }
    }
}
