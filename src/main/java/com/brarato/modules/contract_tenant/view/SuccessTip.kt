/*
 * A one-button success dialog filled from fields that show(title, msg, listener) sets just before
 * calling the base show. onCreate reads those fields to fill in the views. The button runs the
 * optional listener and then dismisses.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.os.Bundle
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setBold
import com.brarato.ext.setTintColor
import com.brarato.ext.setVisible
import kotlinx.android.synthetic.main.dialog_success_tip.*

class SuccessTip(context: Context) : BaseDialog(context) {

    private var title: String? = null
    private var msg: String? = null
    // Default button label, used unchanged because no setter replaces it.
    private var text = "我知道了"
    private var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_success_tip)
        tip_txt.text = title
        tip_txt.setBold(true)
        // The message view is made visible only when a message was passed; otherwise the layout's
        // own visibility stays.
        msg?.let {
            msg_txt.setVisible(true)
            msg_txt.text = msg
        }
        iv_tip.setTintColor()
        okBtn.setTextColor(ThemeCache.primary)
        okBtn.text = text
        // The listener runs before dismiss, while the dialog is still showing.
        okBtn.setOnClickListener {
            listener?.invoke()
            dismiss()
        }
    }

    fun show(title: String, msg: String? = null, listener: (() -> Unit)? = null) {
        this.title = title
        this.msg = msg
        this.listener = listener
        show()
    }
}
