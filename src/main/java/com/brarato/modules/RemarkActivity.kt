/*
 * Edits a free-text remark and returns it to the caller, reading the title, initial text and hint
 * lazily from intent extras. A counter follows the length while typing and turns to the alert
 * color past 200. Saving rejects text over 200 characters; otherwise it returns RESULT_OK with the
 * text under "remark" and finishes.
 */
package com.brarato.modules

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.Toast
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.findColor
import com.brarato.utils.BlankFilter
import com.brarato.utils.EmojiFilter
import kotlinx.android.synthetic.main.activity_remark.*

/**
 * 备注页面
 * */
class RemarkActivity : BaseActivity() {

    private val title: String by lazy {
        intent.getStringExtra("title") ?: "备注"
    }
    private val remark: String? by lazy {
        intent.getStringExtra("remark")
    }
    private val hint :String? by lazy {
        intent.getStringExtra("hint")
    }

    override fun buildView(): Int = R.layout.activity_remark

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar(title)

        hint?.let{
            remarkTxt.hint = it
        }
        remarkTxt.setText(remark)
        remarkTxt.setCursorThemeColor()
        // With no remark passed in, the counter starts at 0/200.
        countTxt.text = "${remark?.length ?: 0}/200"
        remarkTxt.setSelection(remarkTxt.length())
        // Filters are set after setText, so they act on later edits and not on the initial remark.
        remarkTxt.filters = arrayOf<InputFilter>(EmojiFilter(), BlankFilter())

        remarkTxt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                countTxt.text = "${s.toString().length}/200"
                countTxt.setTextColor(findColor(if (s.toString().length > 200) R.color.alert else R.color.fontDark))
            }


        })

        saveBtn.setOnClickListener {
            onSave()
        }
    }

    private fun onSave() {
        // No length filter is used, so the user can type past 200 characters but cannot save. For
        // example, 201 characters shows the toast and the page stays open.
        if (remarkTxt.text?.toString().orEmpty().length > 200) {
            Toast.makeText(this, "最多可输入200字", Toast.LENGTH_SHORT).show()
            return
        }

        val i = Intent()
        i.putExtra("remark", remarkTxt.text?.toString().orEmpty())
        setResult(RESULT_OK, i)
        finish()
    }
}
