package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache

/**
 * One-column wheel picker shown from the bottom; each item shows its toString(). Confirming
 * passes the chosen index and item to the listener given to [show].
 */
class SinglePicker<T>(context: Context, private val data: List<T>) : BaseDialog(context) {

    private var selection = 0
    private var listener: ((index: Int, item: T) -> Unit)? = null

    /** The index selected when the picker opens; out of range counts as the nearest end. */
    fun setSelection(position: Int): SinglePicker<T> {
        selection = position
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_single)

        val picker = findViewById<WheelPicker>(R.id.picker)
        picker.setData(data)
        picker.setSelectedItemPosition(selection)

        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnConfirm).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener {
                val position = picker.currentItemPosition
                // An empty list has nothing to pick, so it just closes.
                if (position in data.indices) listener?.invoke(position, data[position])
                dismiss()
            }
        }
    }

    fun show(listener: (index: Int, item: T) -> Unit) {
        this.listener = listener
        show()
    }

    override fun gravity(): Int = Gravity.BOTTOM

    override fun anim(): Int = R.style.AnimFromBottom
}
