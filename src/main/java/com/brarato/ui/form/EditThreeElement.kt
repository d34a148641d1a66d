/*
 * Binds a three-column form row whose value is typed into an EditText. The parse function given at
 * construction turns the text into the value, and format turns the value back into text. The one
 * factory, eFloat, makes a Float row that strips commas. On each bind convert removes any watcher
 * an earlier element left on the recycled EditText and writes the formatted value with binding
 * raised. It then attaches its own watcher, which stores every edit through changeValue.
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
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Three columns: the title, a middle text, and an input with an icon before it. Each edit is
 * stored at once, converted by [parse] (empty text is null).
 */
class EditThreeElement<T> private constructor(
    tag: String?,
    private val inputType: Int,
    private val parse: (String) -> T?,
    private val format: (T) -> String
) : Element<T>(tag) {

    private var midText: String? = null
    private var valueImgId = 0
    private var editText: EditText? = null
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Empty text becomes null without calling parse. Other text goes through parse, which
            // for eFloat also yields null for text such as "1.2.3".
            if (!binding) changeValue(s?.toString()?.takeIf { it.isNotEmpty() }?.let(parse), false)
        }
    }

    init {
        layoutId = R.layout.element_edit_three
    }

    fun setMidText(midText: String?): EditThreeElement<T> {
        this.midText = midText
        return this
    }

    /** The icon before the input; 0 for none. */
    fun setValueImgId(valueImgId: Int): EditThreeElement<T> {
        this.valueImgId = valueImgId
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        helper.getView<TextView>(R.id.midTxt).text = midText
        helper.getView<ImageView>(R.id.valueImg).apply {
            setVisible(valueImgId != 0)
            if (valueImgId != 0) setImageResource(valueImgId)
        }
        val edit = helper.getView<EditText>(R.id.valueTxt)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        // Raised so that setting the input type and text below is not read back as an edit.
        binding = true
        edit.inputType = inputType
        edit.setText(value?.let(format))
        edit.isEnabled = !isDisabled
        edit.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        binding = false
        edit.addTextChangedListener(watcher)
        // Tagged so that the next bind of this view can detach this watcher before adding its own.
        edit.setTag(R.id.form_element_watcher, watcher)
        editText = edit
    }

    override fun clearFocus() {
        editText?.clearFocus()
    }

    companion object {
        /** Decimal number input; empty or unreadable text is null. */
        @JvmStatic
        fun eFloat(tag: String?) = EditThreeElement<Float>(
            tag, InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
            { it.replace(",", "").toFloatOrNull() }, { it.formatAllNum() }
        )
    }
}
