/*
 * A multi-line input row whose setters only store settings; convert applies them all to the bound
 * views. One TextWatcher per element writes each edit into the value through changeValue, storing
 * empty text as null. Recycled holders can carry an earlier element's watcher, so the watcher is
 * kept in the EditText's tag and the old one is removed before this one is added. The binding flag
 * mutes the watcher while convert writes text, and the last bound EditText is kept for clearFocus.
 */
package com.brarato.form.model

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.form.R
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A title over a several-line text input. A sub text at the right of the title (with its own
 * drawables and color) runs the action given with [onAction]. Each edit is stored at once.
 */
class TextAreaElement private constructor(tag: String?) : Element<String>(tag) {

    /** Tapping the sub text. */
    fun interface ClickAction {
        fun onClick(element: TextAreaElement)
    }

    @set:JvmName("hintValue")
    var hint: String? = null

    private var subText: String? = null
    private var subTextColor: Int? = null
    /**
     * Drawable resource ids; 0 means no drawable, as setCompoundDrawablesWithIntrinsicBounds reads
     * it.
     */
    private var drawableStart = 0
    private var drawableEnd = 0
    /**
     * By default the field starts at 3 lines and grows to 6.
     */
    private var minLine = 3
    private var maxLine = 6
    /**
     * 0 or less means no length limit.
     */
    private var maxLength = 0
    private var action: ClickAction? = null
    private var editText: EditText? = null
    /**
     * True only while convert writes to the EditText; the watcher ignores changes made in that
     * time.
     */
    private var binding = false

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // takeIf turns "" into null, so clearing the field leaves no value rather than an
            // empty string.
            if (!binding) changeValue(s?.toString()?.takeIf { it.isNotEmpty() }, false)
        }
    }

    init {
        layoutId = R.layout.form_text_area_element
    }

    fun setHint(hint: String?): TextAreaElement {
        this.hint = hint
        return this
    }

    fun setSubText(subText: String?): TextAreaElement {
        this.subText = subText
        return this
    }

    /** A color value, not a resource id. */
    fun setSubTextColor(color: Int): TextAreaElement {
        this.subTextColor = color
        return this
    }

    fun setDrawableStart(drawableStart: Int): TextAreaElement {
        this.drawableStart = drawableStart
        return this
    }

    fun setDrawableEnd(drawableEnd: Int): TextAreaElement {
        this.drawableEnd = drawableEnd
        return this
    }

    fun setMinLine(minLine: Int): TextAreaElement {
        this.minLine = minLine
        return this
    }

    fun setMaxLine(maxLine: Int): TextAreaElement {
        this.maxLine = maxLine
        return this
    }

    fun setMaxLength(maxLength: Int): TextAreaElement {
        this.maxLength = maxLength
        return this
    }

    fun onAction(action: ClickAction): TextAreaElement {
        this.action = action
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        BasePickerElement.bindTitle(helper, this)
        val sub = helper.getView<TextView>(R.id.elementSubText)
        sub.visibility = if (subText.isNullOrEmpty()) View.GONE else View.VISIBLE
        sub.text = subText
        // Without a color of its own, the sub text uses the theme's primary color.
        sub.setTextColor(subTextColor ?: ThemeCache.primary)
        sub.setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, drawableEnd, 0)
        // The listener is set on every bind and passes this element, so the action acts on the row
        // now shown.
        sub.setOnClickListener { action?.onClick(this) }

        val edit = helper.getView<EditText>(R.id.elementEdit)
        (edit.getTag(R.id.form_element_watcher) as? TextWatcher)?.let { edit.removeTextChangedListener(it) }
        // setText calls the watcher synchronously. Setting the flag first keeps the bound value
        // from being sent back through changeValue.
        binding = true
        // Filters are replaced on every bind, so a limit left by another element is dropped. An
        // empty array removes every filter.
        edit.filters = if (maxLength > 0) arrayOf(InputFilter.LengthFilter(maxLength)) else arrayOf()
        edit.minLines = minLine
        // maxOf keeps the maximum at least the minimum; minLine 5 and maxLine 3 give exactly 5
        // lines.
        edit.maxLines = maxOf(minLine, maxLine)
        edit.setText(value)
        edit.hint = hint
        edit.isEnabled = !isDisabled()
        edit.setTextColor(ContextCompat.getColor(context, if (isDisabled()) R.color.fontLight else R.color.fontDark))
        edit.setCursorThemeColor()
        binding = false
        // The watcher is added after the flag is cleared, so only later edits reach it.
        edit.addTextChangedListener(watcher)
        edit.setTag(R.id.form_element_watcher, watcher)
        editText = edit
    }

    override fun clearFocus() {
        editText?.clearFocus()
    }

    companion object {
        @JvmStatic
        fun createInstance(tag: String?) = TextAreaElement(tag)
    }
}
