/*
 * A keypad for typing id numbers into an EditText, shown as a popup at the bottom of that field's
 * window. The init block builds the whole view in code: a 完成 bar that dismisses the popup, then
 * four rows of three keys of equal width. Call setEditText before show: without a field, show
 * returns at once and key presses do nothing. Each key press edits the field's Editable at its
 * current selection, so the cursor position in the field decides where a key takes effect.
 */
package com.brarato.ui.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.dp

/**
 * A keypad for id numbers shown at the bottom of the screen: the digits, X, delete and 完成
 * (close). Keys type into the field given by [setEditText] at its cursor.
 */
class KeyboardIdCardPopupWindow(private val context: Context) :
    PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * The field that keys type into; it stays null until setEditText is called.
     */
    private var editText: EditText? = null

    init {
        // Each key's text is both its label and the text it inserts. The DELETE label is matched
        // in press, so it must stay different from the other keys.
        val keys = listOf(
            listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("X", "0", DELETE)
        )
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.resources.getColor(R.color.background, null))
        }
        root.addView(TextView(context).apply {
            text = "完成"
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            setPadding(16.dp, 0, 16.dp, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(ThemeCache.primary)
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp))
        keys.forEach { row ->
            val line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            row.forEach { key ->
                line.addView(TextView(context).apply {
                    text = key
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    setTextColor(context.resources.getColor(R.color.fontDark, null))
                    setBackgroundColor(Color.WHITE)
                    // The key's text is passed unchanged, so tapping X inserts a capital X.
                    setOnClickListener { press(key) }
                }, LinearLayout.LayoutParams(0, 50.dp, 1f).apply { setMargins(1, 1, 1, 1) })
            }
            root.addView(line)
        }
        contentView = root
        // With a transparent background, outside touches that do not dismiss, and no focus, the
        // popup closes only through 完成 or dismiss. The field's window keeps input focus, so the
        // field keeps its cursor.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
        isFocusable = false
    }

    /**
     * Returns this so the call can be chained with show().
     */
    fun setEditText(editText: EditText): KeyboardIdCardPopupWindow {
        this.editText = editText
        return this
    }

    /** Opens the keypad at the bottom of the field's window. */
    fun show() {
        val anchor = editText ?: return
        showAtLocation(anchor.rootView, Gravity.BOTTOM, 0, 0)
    }

    private fun press(key: String) {
        val edit = editText ?: return
        val text = edit.text ?: return
        // selectionStart and selectionEnd are -1 when the field has no selection, so they are
        // raised to 0 and the edit lands at the start of the text.
        val start = edit.selectionStart.coerceAtLeast(0)
        val end = edit.selectionEnd.coerceAtLeast(0)
        if (key == DELETE) {
            when {
                // A selection can run backwards, with start after end, so min and max order the
                // range. A selection from 5 back to 2 deletes characters 2 to 4.
                start != end -> text.delete(minOf(start, end), maxOf(start, end))
                // With a bare cursor, the character before it is removed. At position 0 nothing
                // happens.
                start > 0 -> text.delete(start - 1, start)
            }
        } else {
            // A key replaces any selected text. With a bare cursor at 3, replace(3, 3, "7") simply
            // inserts the 7 there.
            text.replace(minOf(start, end), maxOf(start, end), key)
        }
    }

    companion object {
        private const val DELETE = "删除"
    }
}
