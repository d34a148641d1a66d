package com.brarato.form.model

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.formatAllNum
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row with a title and a one-line input. Each edit is stored at once (the value-change listener
 * hears it), converted by [parse]: text for [eText], a number for [eFloat] (empty text is null).
 */
class EditElement<T> private constructor(
    tag: String?,
    private val inputType: Int,
    private val parse: (String) -> T?,
    private val format: (T) -> String
) : Element<T>(tag) {

    @set:JvmName("hintValue")
    var hint: String? = null

    private var maxLength = 0

    private var editText: EditText? = null

    /** Set while the row is bound, so filling the input is not taken as an edit. */
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (!binding) changeValue(s?.toString()?.takeIf { it.isNotEmpty() }?.let(parse), false)
        }
    }

    init {
        layoutId = R.layout.form_edit_element
    }

    fun setHint(hint: String?): EditElement<T> {
        this.hint = hint
        return this
    }

    fun setMaxLength(maxLength: Int): EditElement<T> {
        this.maxLength = maxLength
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val edit = helper.getView<EditText>(R.id.elementEdit)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        binding = true
        edit.inputType = inputType
        edit.filters = if (maxLength > 0) arrayOf(InputFilter.LengthFilter(maxLength)) else arrayOf()
        edit.setText(value?.let(format))
        edit.hint = hint
        edit.isEnabled = !isDisabled()
        edit.setTextColor(ContextCompat.getColor(context, if (isDisabled()) R.color.fontLight else R.color.fontDark))
        edit.setCursorThemeColor()
        binding = false
        edit.addTextChangedListener(watcher)
        edit.setTag(R.id.form_element_watcher, watcher)
        editText = edit
    }

    override fun clearFocus() {
        editText?.clearFocus()
    }

    companion object {
        /** Text input; empty text is null. */
        @JvmStatic
        fun eText(tag: String?) = EditElement<String>(tag, InputType.TYPE_CLASS_TEXT, { it }, { it })

        /** Decimal number input; empty or unreadable text is null. */
        @JvmStatic
        fun eFloat(tag: String?) = EditElement<Float>(
            tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
            { it.replace(",", "").toFloatOrNull() }, { it.formatAllNum() }
        )
    }
}
