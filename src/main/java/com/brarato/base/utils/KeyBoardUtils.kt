/*
 * Shows and hides the soft keyboard through the system input method service, which is looked up
 * again on each call.
 */
package com.brarato.base.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyBoardUtils {
    fun openKeyboard(context: Context, view: View) {
        // Focus comes first, because the implicit request only shows the keyboard for the focused
        // view.
        view.requestFocus()
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard(context: Context, view: View) {
        imm(context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun imm(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
