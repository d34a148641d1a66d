/*
 * Binds a settlement fee row whose value is the fee record itself, while the typed amount is kept
 * apart in edtValue. Each bind in convert first removes the watcher the recycled EditText still
 * carries, found through a view tag. It then writes edtValue with binding raised, so the write is
 * not read as input, and attaches this element's watcher again. The watcher parses each edit into
 * edtValue and reports the unchanged record through changeValue, so listeners learn that the
 * amount moved. Taps on the delete icon, the title and the middle text run their callbacks only
 * while the row is enabled.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.formatAllNum
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A fee row of a settlement: a delete icon and the fee type (tap to change it), income or outgoing
 * in the middle (tap to change it), and the amount to edit ([edtValue], empty is 0). Each edit
 * tells the value-change listener; the value is the row [item] itself.
 */
class CostSettlementElement private constructor(tag: String, val item: PaymentRefundResponse.PrListBean) :
    Element<PaymentRefundResponse.PrListBean>(tag) {

    var midText: String? = null
        private set
    var edtValue = 0f
        private set
    private var titleImgId = 0
    private var valueImgId = 0
    private var clickable = true
    private var onMidClick: (() -> Unit)? = null
    private var onTitleClick: (() -> Unit)? = null
    private var onTitleDelClick: (() -> Unit)? = null
    private var editText: EditText? = null
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Skips the setText made in convert, which would otherwise report a change on every
            // bind.
            if (binding) return
            // Commas are stripped before parsing, so "1,200.5" gives 1200.5f. Empty or unreadable
            // text gives 0.
            edtValue = s?.toString()?.replace(",", "")?.toFloatOrNull() ?: 0f
            changeValue(value, false)
        }
    }

    init {
        layoutId = R.layout.element_cost_settlement
        // The record becomes the value when the element is built; edtValue stays 0 until
        // setEdtValue or an edit changes it.
        setValueWithOutValueChange(item)
    }

    fun setTitleImgId(id: Int) = apply { titleImgId = id }

    fun setValueImgId(id: Int) = apply { valueImgId = id }

    fun setMidText(text: String?) = apply { midText = text }

    /** Whether the whole row takes taps; the title, middle and delete icon take theirs anyway. */
    fun setClickable(clickable: Boolean) = apply { this.clickable = clickable }

    fun setonMidClick(action: () -> Unit) = apply { onMidClick = action }

    fun setonTitleClick(action: () -> Unit) = apply { onTitleClick = action }

    fun setonTitleDelClick(action: () -> Unit) = apply { onTitleDelClick = action }

    fun setEdtValue(value: Float) = apply {
        edtValue = value
        reload()
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.isClickable = clickable
        val enabled = !isDisabled
        helper.getView<ImageView>(R.id.delImg).apply {
            // The delete icon shows only when an icon id is set and the row is enabled. Its click
            // also checks isDisabled at tap time.
            setVisible(titleImgId != 0 && enabled)
            if (titleImgId != 0) setImageResource(titleImgId)
            setOnClickListener { if (!isDisabled) onTitleDelClick?.invoke() }
        }
        helper.getView<TextView>(R.id.titleTxt).apply {
            text = title
            setOnClickListener { if (!isDisabled) onTitleClick?.invoke() }
        }
        helper.getView<TextView>(R.id.midTxt).apply {
            text = midText
            setOnClickListener { if (!isDisabled) onMidClick?.invoke() }
        }
        helper.getView<ImageView>(R.id.valueImg).apply {
            setVisible(valueImgId != 0)
            if (valueImgId != 0) setImageResource(valueImgId)
        }
        val edit = helper.getView<EditText>(R.id.valueTxt)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        // The previous watcher was removed first because a recycled EditText keeps it and would
        // report into another element. binding stays raised until after setText, so the watcher
        // ignores this write.
        binding = true
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edit.setText(edtValue.formatAllNum())
        edit.isEnabled = enabled
        edit.setTxtColor(if (enabled) R.color.fontDark else R.color.fontLight)
        binding = false
        edit.addTextChangedListener(watcher)
        // The tag lets the next bind of this EditText find this watcher and detach it.
        edit.setTag(R.id.form_element_watcher, watcher)
        editText = edit
    }

    override fun clearFocus() {
        editText?.clearFocus()
    }

    companion object {
        fun createInstance(tag: String, item: PaymentRefundResponse.PrListBean) = CostSettlementElement(tag, item)
    }
}
