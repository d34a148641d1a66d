package com.brarato.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** Input helpers of the sign-in screens. */
class EditHelper {
    /** Shows a phone number in groups of 3, 4 and 4 digits: "138 0013 8000". */
    fun watchEditText(editText: EditText) {
        editText.addTextChangedListener(object : SimpleWatcher() {
            override fun afterTextChanged(s: Editable) {
                val digits = s.toString().replace(" ", "")
                val grouped = StringBuilder()
                digits.forEachIndexed { i, c ->
                    if (i == 3 || i == 7) grouped.append(' ')
                    grouped.append(c)
                }
                if (grouped.toString() != s.toString()) {
                    editText.removeTextChangedListener(this)
                    editText.setText(grouped)
                    editText.setSelection(grouped.length)
                    editText.addTextChangedListener(this)
                }
            }
        })
    }

    /** Entered text shows larger than the hint. */
    fun editOnSizeChange(editText: EditText) {
        val hintSize = editText.textSize / editText.resources.displayMetrics.scaledDensity
        editText.addTextChangedListener(object : SimpleWatcher() {
            override fun afterTextChanged(s: Editable) {
                editText.textSize = if (s.isEmpty()) hintSize else hintSize + 4
            }
        })
    }

    private abstract class SimpleWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
