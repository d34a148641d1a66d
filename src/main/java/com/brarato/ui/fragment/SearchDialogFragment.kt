/*
 * A search box shown at the top of the screen over the toolbar, set up through newInstance.
 * onCreateDialog makes the window transparent, top-aligned and keyboard-visible. onViewCreated
 * restores the last text and wires the search action and the cancel button. onStart sizes the
 * window to the toolbar's height. A search stores the text, retitles the menu item, hides the
 * keyboard, calls the callback and dismisses.
 */
package com.brarato.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brarato.R
import com.brarato.base.utils.KeyBoardUtils

/**
 * A search box laid over the toolbar: typing and pressing search passes the trimmed text to the
 * callback and closes it; 取消 closes it without searching. The last text stays for the next
 * show, and the search menu item's title shows it while it is not empty.
 */
class SearchDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(toolbar: View?, item: MenuItem?, hint: String? = null, onSearch: (String) -> Unit) =
            SearchDialogFragment().apply {
                this.toolbar = toolbar
                this.item = item
                this.hint = hint
                this.onSearch = onSearch
            }
    }

    private var toolbar: View? = null
    private var item: MenuItem? = null
    private var hint: String? = null
    private var onSearch: ((String) -> Unit)? = null
    /**
     * The last searched text; it starts empty and is put back into the box each time the view is
     * created.
     */
    private var key = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        window?.run {
            // The dialog's default frame is made transparent, so only the layout shows.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.TOP)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val edit = view.findViewById<EditText>(R.id.searchEdit)
        edit.setText(key)
        // Puts the cursor after the restored text.
        edit.setSelection(key.length)
        hint?.let { edit.hint = it }
        edit.setOnEditorActionListener { _, actionId, event ->
            val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                search(edit.text.toString().trim())
                // Returning true consumes the action, so the keyboard takes no default step.
                true
            } else false
        }
        // Cancel closes without calling back, and the stored text stays as it was.
        view.findViewById<TextView>(R.id.cancelTxt).setOnClickListener { dismiss() }
        edit.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        // Spans the width and covers the toolbar it stands for.
        val height = toolbar?.height?.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    private fun search(text: String) {
        key = text
        // An empty search still reaches the callback, and the title returns to "搜索".
        item?.title = if (text.isEmpty()) "搜索" else text
        view?.let { KeyBoardUtils.closeKeyboard(it.context, it) }
        onSearch?.invoke(text)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Closing by cancel or by a tap outside also hides the keyboard, not just a search.
        view?.let { KeyBoardUtils.closeKeyboard(it.context, it) }
        super.onDismiss(dialog)
    }
}
