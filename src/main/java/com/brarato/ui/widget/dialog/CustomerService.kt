/*
 * Shows a bottom dialog with three actions: cancel, a call button that passes a fixed number to
 * makeCallByDial, and wxBtn, which copies a fixed id to the system clipboard and confirms this
 * with showMsg. Every action dismisses the dialog afterwards, and both action buttons use
 * ThemeCache.primary as their text color.
 */
package com.brarato.ui.widget.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.makeCallByDial
import kotlinx.android.synthetic.main.dialog_cutomer_service.*

/**
 *  客服
 */
class CustomerService(context: Context) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cutomer_service)
        callBtn.setTextColor(ThemeCache.primary)
        wxBtn.setTextColor(ThemeCache.primary)
        cancelBtn.setOnClickListener { dismiss() }
        callBtn.setOnClickListener {
            context.makeCallByDial("02100000000")
            dismiss()
        }
        wxBtn.setOnClickListener {
            // ClipData.newPlainText takes a label first and the text second; "wx" is only the
            // label, so pasting gives the second argument.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("wx", "example_service")
            clipboard.setPrimaryClip(clip)
            showMsg("复制成功")
            dismiss()
        }
    }


    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
