/*
 * Shows a titled, read-only value with an action label in the theme color; clicking the element
 * copies the value to the clipboard as plain text and shows a confirmation message.
 */
package com.brarato.ui.form

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showMsg
import com.brarato.form.model.Element

import io.reactivex.functions.Consumer

class CopyElement(tag: String = "") : Element<String>(tag) {

    init {
        layoutId = R.layout.element_copy
        // Registered once at construction, so the text copied is the value current at click time,
        // not at bind time.
        onClick(Consumer {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).apply {
                setPrimaryClip(ClipData.newPlainText("houseNum", value))

                showMsg("复制成功")
            }
        })
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        with(helper.itemView) {
            val titleTxt = findViewById<TextView>(R.id.titleTxt)
            val actionTxt = findViewById<TextView>(R.id.actionTxt)
            val valueTxt = findViewById<TextView>(R.id.valueTxt)

            actionTxt.setTextColor(ThemeCache.primary)
            // The title gets a full-width colon appended.
            titleTxt?.text = "$title："
            valueTxt?.text = value
        }
    }
}
