package com.brarato.base.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

/** Hides the soft keyboard shown for [view]'s window. */
fun closeKeyboard(view: View) = KeyBoardUtils.closeKeyboard(view.context, view)

/**
 * Calls [onChange] with true when the soft keyboard comes up over this window and false when it
 * goes down, judged by how much of the window's height stays visible.
 */
fun Window.onKeyboardChange(onChange: (shown: Boolean) -> Unit): ViewTreeObserver.OnGlobalLayoutListener {
    val root = decorView
    var shown: Boolean? = null
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val height = root.rootView.height
        val nowShown = height > 0 && height - visible.bottom > height / 4
        if (nowShown != shown) {
            if (shown != null || nowShown) onChange(nowShown)
            shown = nowShown
        }
    }
    root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    return listener
}
