package com.brarato.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText

/**
 * One digit a cell: typing moves to the next cell, delete on an empty cell to the previous one,
 * and once every cell holds a digit [onComplete] gets the whole code.
 */
class GridEditHelper(private val cells: Array<EditText>, private val onComplete: (String) -> Unit) {
    init {
        cells.forEachIndexed { i, cell ->
            cell.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (s.length > 1) {
                        cell.setText(s.subSequence(s.length - 1, s.length))
                        return
                    }
                    if (s.isNotEmpty() && i < cells.size - 1) cells[i + 1].requestFocus()
                    val code = cells.joinToString("") { it.text.toString() }
                    if (code.length == cells.size) onComplete(code)
                }
            })
            cell.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN &&
                    cell.text.isEmpty() && i > 0
                ) {
                    cells[i - 1].requestFocus()
                    cells[i - 1].text.clear()
                    true
                } else false
            }
        }
    }
}
