/*
 * Dialog offering two contact actions, both styled with the theme's primary color. One runs the
 * callPhone callback supplied by the caller; the other copies a fixed contact text to the
 * clipboard and confirms with a short toast.
 */
package com.brarato.modules.promotion.ui.widget

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog

class XianYuNoSignDialog(context: Context, val callPhone:() -> Unit) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_dialog_xianyu_no_sign)
        findViewById<TextView>(R.id.txt_call_phone).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.txt_copy).setTextColor(ThemeCache.primary)
        findViewById<TextView>(R.id.txt_call_phone).setOnClickListener { callPhone() }
        findViewById<TextView>(R.id.txt_copy).setOnClickListener {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The first argument is only the clip's label; the second, the fixed string, is what
            // gets pasted.
            val clipData = ClipData.newPlainText("simple text", "demo_contact")
            clipboardManager.setPrimaryClip(clipData)
            val toast = Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
