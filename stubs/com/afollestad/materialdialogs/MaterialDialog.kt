// Stand-in for material-dialogs 0.9 (the served 0.9.6.0 is built on the old support library, not
// AndroidX): the Builder API the app calls, shown as a platform AlertDialog.
package com.afollestad.materialdialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Wraps a platform AlertDialog made by Builder.show(), whereas the library's MaterialDialog is
 * itself a Dialog.
 */
class MaterialDialog private constructor(val dialog: AlertDialog) {
    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var negativeText: CharSequence? = null
        private var positiveColor: Int? = null
        private var negativeColor: Int? = null
        private var contentColor: Int? = null
        private var onPositive: SingleButtonCallback? = null

        fun title(title: CharSequence) = apply { this.title = title }
        fun content(content: CharSequence) = apply { this.content = content }
        fun positiveText(text: CharSequence) = apply { positiveText = text }
        fun negativeText(text: CharSequence) = apply { negativeText = text }
        fun positiveColor(color: Int) = apply { positiveColor = color }
        fun negativeColor(color: Int) = apply { negativeColor = color }
        // Stored but never read by show(), so unlike the library the content text keeps its
        // default color.
        fun contentColor(color: Int) = apply { contentColor = color }
        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }

        fun show(): MaterialDialog {
            lateinit var result: MaterialDialog
            val alert = AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(positiveText) { _, _ -> onPositive?.onClick(result, DialogAction.POSITIVE) }
                .setNegativeButton(negativeText, null)
                .create()
            result = MaterialDialog(alert)
            alert.show()
            positiveColor?.let { alert.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeColor?.let { alert.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
            return result
        }
    }
}
