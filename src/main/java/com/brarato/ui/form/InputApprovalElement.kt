/*
 * Binds a titled numeric input row with a unit label for an approval form, keeping the element's
 * value and an optional change callback in step with an EditText. A companion factory sets the
 * input type and the text-to-value converter through private setters. The public setters set
 * length, unit and hint before convert runs. Each convert call fills the recycled view from the
 * stored value and then attaches listeners. Typing reports converted values through onValueChange,
 * and losing focus commits them through setValue, which reports again and stores the value.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.removeAfterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.ext.keepDecimal
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter

class InputApprovalElement<T>(
    tag: String = ""
) : Element<T>(tag) {

    private var inputType = InputType.TYPE_CLASS_TEXT
    /**
     * Only the companion factory sets this, because its setter is private; an element built
     * through the constructor alone throws on its first text change or focus loss.
     */
    private lateinit var valueConverter: (String) -> T
    private var maxLength: Int = 0
    private var unitText = "元"
    private var hintText = "请输入"
    private var valueTxt: EditText? = null
    private var onValueChange: ((T) -> Unit)? = null

    companion object {
        /**
         * Empty or unparsable text becomes 0f, so "" and "abc" both yield 0f while "12.5" yields
         * 12.5f.
         */
        fun float(tag: String = "") = InputApprovalElement<Float>(tag)
            .setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .setValueConverter { if (it.isEmpty()) 0f else it.toFloatOrNull() ?: 0f }
    }

    init {
        layoutId = R.layout.element_input_approval
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.let {
            val titleTxt = it.findViewById<TextView>(R.id.titleTxt)
            titleTxt.text = title
            val unitTxt = it.findViewById<TextView>(R.id.unitTxt)
            unitTxt.text = unitText
            val valueTxt = it.findViewById<EditText>(R.id.valueTxt)
            // The old watcher is dropped and the new one is attached only after setText, so
            // filling the field from the stored value does not fire onValueChange.
            valueTxt.removeAfterTextChanged()
            val value = value
            if (inputType == InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL && value != null) {
                valueTxt.setText(value.formatAllNum())
            } else {
                valueTxt.setText(value?.toString())
            }
            valueTxt.hint = hintText
            valueTxt.inputType = inputType
            valueTxt.isEnabled = !isDisabled
            valueTxt.setTextColor(if (isDisabled) findColor(R.color.fontLight) else ThemeCache.primary)
            unitTxt.setTextColorRes(if (isDisabled) R.color.fontLight else R.color.fontDark)
            valueTxt.afterTextChanged { onValueChange?.invoke(getEditValue(it)) }
            // Typing only reports to onValueChange; the value is stored in the element when the
            // field loses focus.
            valueTxt.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) setValue(
                    getEditValue(
                        valueTxt.text
                    )
                )
            }
            // A positive max length limits the integer digits; otherwise only two decimals are kept
            if (maxLength > 0) valueTxt.filters = arrayOf(DecimalFilter(maxLength, 2))
            else valueTxt.keepDecimal(2)
            // Kept so clearFocus can reach the field; it stays null until the first convert.
            this.valueTxt = valueTxt
        }
    }

    fun setMaxLength(maxLength: Int): InputApprovalElement<T> {
        this.maxLength = maxLength
        return this
    }

    fun setUnit(unitText: String): InputApprovalElement<T> {
        this.unitText = unitText
        return this
    }

    fun setHint(hintText: String): InputApprovalElement<T> {
        this.hintText = hintText
        return this
    }

    fun onValueChange(onValueChange: (T) -> Unit): InputApprovalElement<T> {
        this.onValueChange = onValueChange
        return this
    }

    // Empty input is converted as "0" for number types and as "" otherwise
    private fun getEditValue(editable: Editable?): T {
        return if (editable.isNullOrEmpty()) {
            valueConverter(if (isNumber()) "0" else "")
        } else {
            valueConverter.invoke(editable.toString())
        }
    }

    private fun setInputType(inputType: Int): InputApprovalElement<T> {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(valueConverter: (String) -> T): InputApprovalElement<T> {
        this.valueConverter = valueConverter
        return this
    }

    private fun isNumber() = inputType == InputType.TYPE_CLASS_NUMBER || inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL

    private fun TextView.setTextColorRes(color: Int) {
        setTextColor(findColor(color))
    }

    /**
     * A null value is stored without calling onValueChange, which only ever receives non-null
     * values.
     */
    override fun setValue(value: T?): Element<T> {
        value?.let { onValueChange?.invoke(it) }
        return super.setValue(value)
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }
}
