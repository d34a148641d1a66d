/*
 * A bottom dialog with two WheelPickers. Data and positions can be set before or after the dialog
 * is created: the setters store them in fields, which onCreate applies, and also push them to the
 * wheels once the views exist. Confirm reports both wheel positions and dismisses; cancel only
 * dismisses. Only the left wheel reports scrolling, through onLeftSelected, so a caller can react
 * to it, for example by calling setRightData.
 */
package com.brarato.form.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.form.R

/** Two wheels shown from the bottom; confirming hands back the two positions. */
class DoublePicker(
    context: Context,
    private var leftData: List<String>,
    private var rightData: List<String>
) : BaseDialog(context) {

    private var leftListener: ((Int) -> Unit)? = null
    private var confirmListener: ((Int, Int) -> Unit)? = null
    private var leftPosition = 0
    private var rightPosition = 0

    /**
     * The view is looked up on each use and may be null before the content view is set. Setters
     * called that early then only update the fields.
     */
    private val leftPicker get() = findViewById<WheelPicker?>(R.id.leftPicker)
    private val rightPicker get() = findViewById<WheelPicker?>(R.id.rightPicker)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_dialog_double_picker)
        window?.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.btnConfirm).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener {
                // A wheel that is missing reports position 0.
                confirmListener?.invoke(leftPicker?.currentItemPosition ?: 0, rightPicker?.currentItemPosition ?: 0)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        leftPicker?.setData(leftData)
        rightPicker?.setData(rightData)
        // Positions are applied after setData, so they index the data just given.
        leftPicker?.setSelectedItemPosition(leftPosition)
        rightPicker?.setSelectedItemPosition(rightPosition)
        // Only the left wheel gets a listener; right-wheel changes are read when confirm is
        // pressed.
        leftPicker?.setOnItemSelectedListener { _, _, position -> leftListener?.invoke(position) }
    }

    fun setLeftData(data: List<String>) {
        leftData = data
        leftPicker?.setData(data)
    }

    fun setRightData(data: List<String>) {
        rightData = data
        rightPicker?.setData(data)
    }

    fun setSelectedLeftPosition(position: Int) {
        leftPosition = position
        leftPicker?.setSelectedItemPosition(position)
    }

    fun setSelectedRightPosition(position: Int) {
        rightPosition = position
        rightPicker?.setSelectedItemPosition(position)
    }

    fun onLeftSelected(listener: (Int) -> Unit) {
        leftListener = listener
    }

    fun show(listener: (left: Int, right: Int) -> Unit) {
        // The listener is stored before show, so it is in place by the time confirm can be
        // pressed.
        confirmListener = listener
        show()
    }
}
