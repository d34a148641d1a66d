/*
 * Binds a titled single-line form input to a typed value, with factories for text, float, integer
 * and phone fields that each pair an input type with a converter from raw text. Chainable setters
 * are read when convert binds a recycled view. The stored value is written to the field before
 * listeners are attached. Typing and pasting report converted values through onValueChange, while
 * pasting or losing focus stores them through setValue. An info icon opening a dialog depends on
 * the row being disabled and having a tip.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.removeAfterTextChanged
import com.brarato.ext.formatNum
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.widget.XEditText
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter

class InputElement<T>(
    tag: String = ""
) : Element<T>(tag) {

    private var inputType = InputType.TYPE_CLASS_TEXT
    /**
     * Set only by the companion factories through a private setter; it must be present before any
     * text event reaches getEditValue.
     */
    private lateinit var valueConverter: (String?) -> T
    private var hintText: String = "请输入"
    private var valueTxt: EditText? = null
    private var onValueChange: ((T) -> Unit)? = null
    private var tip: String? = null
    private var excludeEnable: Boolean = false
    private var maxSizeEnable: Boolean = false
    private var integerMax: Int = 6
    private var decimalMax: Int = 2

    companion object {

        fun text(tag: String = "") = InputElement<String>(tag)
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .setValueConverter {
                it ?: ""
            }

        fun float(tag: String = "") = InputElement<Float>(tag)
            .setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .setValueConverter {
                // "3.5" gives 3.5f, while null, "" or "-" give 0f.
                it?.toFloatOrNull() ?: 0f
            }

        fun int(tag: String = "") = InputElement<Int>(tag)
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setValueConverter {
                // Text that does not parse as an Int, including values beyond its range such as
                // "99999999999", falls back to 0.
                it?.toIntOrNull() ?: 0
            }

        fun phone(tag: String = "") = InputElement<String>(tag)
            .setInputType(InputType.TYPE_CLASS_PHONE)
            .setValueConverter {
                it ?: ""
            }
    }

    init {
        layoutId = R.layout.element_input
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.let {
            val titleTxt = it.findViewById<TextView>(R.id.titleTxt)
            titleTxt.text = title
            val valueTxt = it.findViewById<XEditText>(R.id.valueTxt)
            valueTxt.removeAfterTextChanged()
            valueTxt.setCursorThemeColor()
            val value = value
            // Only the float factory's combined type matches isFloat, so int fields are shown with
            // toString.
            if (isFloat()) {
                valueTxt.setText(value?.let { v -> v.formatNum() })
            } else {
                valueTxt.setText(value?.toString())
            }
            valueTxt.hint = hintText
            valueTxt.inputType = inputType
            valueTxt.isEnabled = !isDisabled
            valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
            valueTxt.onPaste {
                val rValue = getEditValue(valueTxt.text)
                onValueChange?.invoke(rValue)
                // setValue calls onValueChange again for a non-null value, so one paste reports
                // the same value twice, besides any afterTextChanged call.
                setValue(rValue)
            }
            valueTxt.afterTextChanged { onValueChange?.invoke(getEditValue(it)) }
            valueTxt.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) setValue(
                    getEditValue(
                        valueTxt.text
                    )
                )
            }
            if (excludeEnable) valueTxt.filters = arrayOf(SymbolFilter())
            // Each assignment replaces the whole filter array, so when both flags are on only the
            // DecimalFilter stays active.
            if (maxSizeEnable) valueTxt.filters = arrayOf(DecimalFilter(integerMax, decimalMax))
            val tipIcon = it.findViewById<ImageView>(R.id.tipIcon)
            tipIcon.setVisible(!tip.isNullOrEmpty() && isDisabled)
            // The icon's visibility follows whether the row is disabled with a non-empty tip;
            // while it is visible the field's right padding drops from 16 to 0.
            valueTxt.setPaddingRight(if (tipIcon.visibility == View.VISIBLE) 0 else 16)
            tipIcon.setOnClickListener {
                // The non-null assertion relies on the icon being visible only when tip is
                // non-empty.
                TipDialog(context).showTip("提示", tip!!)
            }
            this.valueTxt = valueTxt
        }
    }

    private fun isFloat() = inputType == InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL

    fun setHint(hintText: String): InputElement<T> {
        this.hintText = hintText
        return this
    }

    fun showTip(tip: String): InputElement<T> {
        this.tip = tip
        return this
    }

    fun setExcludeEnable(enable: Boolean): InputElement<T> {
        this.excludeEnable = enable
        return this
    }

    /**
     * With the defaults, enabling gives DecimalFilter(6, 2) on the next convert; passing false
     * keeps the limits stored but stops the filter being applied.
     */
    fun setMaxSizeEnable(
        enable: Boolean,
        integerMax: Int = 6,
        decimalMax: Int = 2
    ): InputElement<T> {
        this.maxSizeEnable = enable
        this.integerMax = integerMax
        this.decimalMax = decimalMax
        return this
    }

    fun onValueChange(onValueChange: (T) -> Unit): InputElement<T> {
        this.onValueChange = onValueChange
        return this
    }

    private fun getEditValue(editable: Editable?): T {
        return valueConverter.invoke(editable?.toString())
    }

    private fun setInputType(inputType: Int): InputElement<T> {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(valueConverter: (String?) -> T): InputElement<T> {
        this.valueConverter = valueConverter
        return this
    }

    /**
     * onValueChange runs before the superclass stores the value, and is skipped for null.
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
