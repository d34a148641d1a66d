/*
 * A read-only row whose CharSequence value is passed straight through as its display. Spans set by
 * the caller therefore reach the TextView unchanged. Binding sets the title and then the display
 * text.
 */
package com.brarato.form.model

import android.widget.TextView
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/** A read-only row whose value is styled text (spans and links are kept). */
class TextCharSequenceElement(tag: String?) : Element<CharSequence>(tag) {

    init {
        layoutId = R.layout.form_text_element
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val valueTxt = helper.getView<TextView>(R.id.elementValue)
        valueTxt.text = displayText()
    }

    /**
     * The value is returned as is, not through toString, which would drop its spans.
     */
    override fun defaultDisplay(value: CharSequence): CharSequence = value

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = TextCharSequenceElement(tag)
    }
}
