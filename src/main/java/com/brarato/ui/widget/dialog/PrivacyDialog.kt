/*
 * Shows a privacy prompt that cannot be cancelled. Its message carries a tappable 《隐私协议》 link.
 * Both buttons dismiss the dialog and pass the answer to the callback given to show.
 */
package com.brarato.ui.widget.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.RichText
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click

/** Asks the user to accept the privacy policy; the answer goes to the callback of [show]. */
class PrivacyDialog(private val activity: Activity) : BaseDialog(activity) {
    private var onResult: ((Boolean) -> Unit)? = null

    /**
     * Stores the callback before showing, so either button reports to it.
     */
    fun show(onResult: (accepted: Boolean) -> Unit) {
        this.onResult = onResult
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // Back and outside taps cannot close the dialog, so it closes only through a button.
        setCancelable(false)
        val appName = activity.getString(R.string.app_name)
        findViewById<TextView>(R.id.msgTxt).run {
            // Tapping 《隐私协议》 runs checkPrivacy with the app name.
            text = RichText(
                "欢迎使用$appName！请您阅读并同意",
                "《隐私协议》".click(this, R.color.primary) { activity.checkPrivacy(appName) },
                "后开始使用。"
            )
        }
        findViewById<TextView>(R.id.negativeBtn).setOnClickListener { answer(false) }
        findViewById<TextView>(R.id.positiveBtn).setOnClickListener { answer(true) }
    }

    /**
     * The dialog is dismissed before the callback runs. If the plain show() was used, onResult is
     * null and the answer only dismisses the dialog.
     */
    private fun answer(accepted: Boolean) {
        dismiss()
        onResult?.invoke(accepted)
    }
}
