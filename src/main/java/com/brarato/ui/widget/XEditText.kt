package com.brarato.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.brarato.R

/**
 * An EditText that reports pastes: the onPaste action runs after pasted text has been inserted.
 */
class XEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyle) {

    private var onPaste: (() -> Unit)? = null

    fun onPaste(action: () -> Unit) {
        onPaste = action
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) onPaste?.invoke()
        return handled
    }
}
