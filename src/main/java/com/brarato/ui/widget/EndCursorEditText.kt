/*
 * Edit text that moves a collapsed caret to the end of its text after any selection change.
 */
package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.brarato.R

/**
 * 光标始终保持在文本末尾的输入框
 */
class EndCursorEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyle) {
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Range selections are left alone, so text can still be selected.
        if (selStart == selEnd) {
            val editable = text
            if (editable != null) {
                setSelection(editable.length)
            }
        }
    }
}
