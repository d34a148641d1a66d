package com.brarato.form.model

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/** A read-only row: the title and the value as text (or the no-value text). */
class TextElement(tag: String?) : Element<Any>(tag) {

    init {
        layoutId = R.layout.form_text_element
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val valueTxt = helper.getView<TextView>(R.id.elementValue)
        valueTxt.text = displayText()
        valueTxt.setTextColor(ContextCompat.getColor(context, if (isDisabled()) R.color.fontLight else R.color.fontDark))
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = TextElement(tag)

        /** For callers that name a value type; a text row takes any value. */
        @Suppress("UNUSED_PARAMETER")
        fun <V> createInstance(tag: String?, unused: Unit = Unit) = TextElement(tag)

        /** A disabled row showing [title] and [value]. */
        @JvmStatic
        fun disable(title: String, value: Any?): TextElement {
            val element = TextElement(null)
            element.setTitle(title)
            element.setValue(value)
            element.disable(true)
            return element
        }
    }
}
