// Stand-in for WheelPicker: a plain View that draws the selected item (each item's toString) between its neighbours; a vertical drag moves the selection.
package com.aigestudio.wheelpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Draws at most five rows as flat text and moves the selection by whole rows only when the finger
 * lifts, with none of the library wheel's scrolling, fling, curved drawing or animation.
 */
class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(picker: WheelPicker, data: Any?, position: Int)
    }

    private var data: List<*> = emptyList<Any>()
    private var listener: OnItemSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 16 * resources.displayMetrics.scaledDensity
    }
    private val itemHeight get() = paint.textSize * 2
    private var downY = 0f

    /** The selected index, 0 when there is no data. */
    var currentItemPosition = 0
        private set

    /** Property form (wheel.selectedItemPosition = n); setSelectedItemPosition(n) does the same. */
    var selectedItemPosition: Int
        get() = currentItemPosition
        @JvmName("setSelectedItemPositionProperty") set(value) = setSelectedItemPosition(value)

    fun setSelectedItemPosition(position: Int) {
        currentItemPosition = position.coerceIn(0, maxOf(0, data.size - 1))
        invalidate()
    }

    fun setData(data: List<*>) {
        this.data = data
        setSelectedItemPosition(currentItemPosition)
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize((itemHeight * 5).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        for (offset in -2..2) {
            val item = data.getOrNull(currentItemPosition + offset) ?: continue
            paint.color = if (offset == 0) Color.BLACK else Color.GRAY
            canvas.drawText(item.toString(), width / 2f, centerY + offset * itemHeight + paint.textSize / 3, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_UP -> {
                val steps = ((downY - event.y) / itemHeight).toInt()
                if (steps != 0 && data.isNotEmpty()) {
                    setSelectedItemPosition(currentItemPosition + steps)
                    listener?.onItemSelected(this, data[currentItemPosition], currentItemPosition)
                }
            }
        }
        return true
    }
}
