/*
 * Shows three side-by-side wheel pickers anchored at the bottom, filled in onCreate from the
 * constructor lists. Left and center selections are passed to callbacks together with the dialog
 * itself, so a callback can reload the next column through setCenterData or setRightData. Confirm
 * runs a no-argument callback, which reads the chosen indexes from the selected position
 * properties, and then dismisses; cancel only dismisses.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache

class TreblePicker(
        context: Context,
        private val initLeftData: List<String>,
        private val initCenterData: List<String>,
        private val initRightData: List<String>
) : BaseDialog(context) {

    private var confirmListener: (() -> Unit)? = null
    private var leftListener: ((TreblePicker, leftPosition: Int) -> Unit)? = null
    private var centerListener: ((TreblePicker, centerPosition: Int) -> Unit)? = null

    /**
     * Read live from the view, so this accessor, the other position accessors and the set data
     * methods only work once onCreate has set the layout, that is after the first show().
     */
    val selectedLeftPosition
        get() = findViewById<WheelPicker>(R.id.leftPicker).currentItemPosition

    fun setSelectedLeftPosition(position: Int) {
        findViewById<WheelPicker>(R.id.leftPicker).setSelectedItemPosition(position)
    }

    val selectedCenterPosition
        get() = findViewById<WheelPicker>(R.id.centerPicker).currentItemPosition

    fun setSelectedCenterPosition(position: Int) {
        findViewById<WheelPicker>(R.id.centerPicker).setSelectedItemPosition(position)
    }

    val selectedRightPosition
        get() = findViewById<WheelPicker>(R.id.rightPicker).currentItemPosition

    fun setSelectedRightPosition(position: Int) {
        findViewById<WheelPicker>(R.id.rightPicker).setSelectedItemPosition(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_treble)

        findViewById<TextView>(R.id.btnConfirm).apply {
            setTextColor(ThemeCache.primary)
            setOnClickListener {
                confirmListener?.invoke()
                dismiss()
            }
        }

        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }

        //初始化数据
        findViewById<WheelPicker>(R.id.leftPicker).setData(initLeftData)
        findViewById<WheelPicker>(R.id.centerPicker).setData(initCenterData)
        findViewById<WheelPicker>(R.id.rightPicker).setData(initRightData)

        //监听事件
        findViewById<WheelPicker>(R.id.leftPicker).setOnItemSelectedListener { _, _, position ->
            leftListener?.invoke(this, position)
        }

        // The right picker gets no listener; its choice is only read through
        // selectedRightPosition, for example inside the confirm callback.
        findViewById<WheelPicker>(R.id.centerPicker).setOnItemSelectedListener { _, _, position ->
            centerListener?.invoke(this, position)
        }
    }

    /**
     * Replaces a column's items after showing, for example from the left callback to refill the
     * center column.
     */
    fun setLeftData(data: List<String>) = findViewById<WheelPicker>(R.id.leftPicker).setData(data)
    fun setCenterData(data: List<String>) = findViewById<WheelPicker>(R.id.centerPicker).setData(data)
    fun setRightData(data: List<String>) = findViewById<WheelPicker>(R.id.rightPicker).setData(data)

    fun onLeftSelected(leftListener: (TreblePicker, leftPosition: Int) -> Unit): TreblePicker {
        this.leftListener = leftListener
        return this
    }

    fun onCenterSelected(centerListener: (TreblePicker, centerPosition: Int) -> Unit): TreblePicker {
        this.centerListener = centerListener
        return this
    }

    /**
     * Stores the confirm callback, then shows; it returns Unit, so it has to end a chain of
     * onLeftSelected and onCenterSelected calls.
     */
    fun show(listener: () -> Unit) {
        this.confirmListener = listener
        show()
    }

    /**
     * BaseDialog hook overrides: bottom placement here and the AnimFromBottom style below.
     */
    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun anim(): Int {
        return R.style.AnimFromBottom
    }
}
