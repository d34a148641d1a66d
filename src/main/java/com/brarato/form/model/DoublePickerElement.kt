package com.brarato.form.model

import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.widget.DoublePicker
import io.reactivex.functions.Consumer

/**
 * Picks a pair from two wheels, the left options [L] and the right options [R]. Turning the left
 * wheel calls onLeftSelected, which may change the right options; confirming stores the pair.
 */
class DoublePickerElement<L, R> private constructor(tag: String?, leftData: List<L>) :
    BasePickerElement<DoubleValue<L, R>>(tag, 1478454394) {

    private val leftData = ArrayList(leftData)
    private val rightData = ArrayList<R>()
    private var leftOptionToString: ((L) -> String)? = null
    private var rightOptionToString: ((R) -> String)? = null
    private var onLeftSelected: ((DoublePickerElement<L, R>) -> Unit)? = null
    private var onLeftChanged: ((L) -> Unit)? = null
    private var picker: DoublePicker? = null

    /** The left option under the wheel while the picker is open, else the left of the value. */
    var leftValue: L? = null
        private set

    init {
        onClick(Consumer { showPicker() })
    }

    fun setLeftData(leftData: List<L>?): DoublePickerElement<L, R> {
        this.leftData.clear()
        leftData?.let { this.leftData.addAll(it) }
        picker?.setLeftData(leftData?.map { leftLabel(it) } ?: emptyList())
        return this
    }

    /** The right options; the element then holds right values of their type. */
    fun <E> setRightData(rightData: List<E>?): DoublePickerElement<L, E> {
        @Suppress("UNCHECKED_CAST")
        val element = this as DoublePickerElement<L, E>
        element.rightData.clear()
        rightData?.let { element.rightData.addAll(it) }
        element.picker?.setRightData(element.rightData.map { element.rightLabel(it) })
        return element
    }

    fun setLeftOptionToString(leftOptionToString: (L) -> String): DoublePickerElement<L, R> {
        this.leftOptionToString = leftOptionToString
        return this
    }

    fun setRightOptionToString(rightOptionToString: (R) -> String): DoublePickerElement<L, R> {
        this.rightOptionToString = rightOptionToString
        picker?.setRightData(rightData.map { rightLabel(it) })
        return this
    }

    /** Called when the left wheel turns (and when the picker opens), with [leftValue] set. */
    fun onLeftSelected(onLeftSelected: (DoublePickerElement<L, R>) -> Unit): DoublePickerElement<L, R> {
        this.onLeftSelected = onLeftSelected
        return this
    }

    /** The right options that go with each left option. */
    @JvmName("onLeftSelectedRightData")
    fun <E> onLeftSelected(rightDataOf: (L) -> List<E>): DoublePickerElement<L, E> {
        @Suppress("UNCHECKED_CAST")
        val element = this as DoublePickerElement<L, E>
        element.onLeftSelected = { e -> e.leftValue?.let { e.setRightData(rightDataOf(it)) } }
        return element
    }

    /** Called when a confirmed choice has another left value than before. */
    fun onLeftChanged(onLeftChanged: (L) -> Unit): DoublePickerElement<L, R> {
        this.onLeftChanged = onLeftChanged
        return this
    }

    private fun leftLabel(option: L) = leftOptionToString?.invoke(option) ?: option.toString()

    private fun rightLabel(option: R) = rightOptionToString?.invoke(option) ?: option.toString()

    override fun defaultDisplay(value: DoubleValue<L, R>): CharSequence = leftLabel(value.l) + " " + rightLabel(value.r)

    private fun showPicker() {
        if (leftData.isEmpty()) return
        val value = value
        val leftIndex = leftData.indexOf(value?.l).coerceAtLeast(0)
        leftValue = leftData[leftIndex]
        onLeftSelected?.invoke(this)
        val picker = DoublePicker(context, leftData.map { leftLabel(it) }, rightData.map { rightLabel(it) })
        picker.onLeftSelected { position ->
            leftValue = leftData.getOrNull(position)
            onLeftSelected?.invoke(this)
        }
        picker.show { left, right ->
            val l = leftData.getOrNull(left) ?: return@show
            val r = rightData.getOrNull(right) ?: return@show
            val old = this.value?.l
            setValue(DoubleValue(l, r))
            if (old != l) onLeftChanged?.invoke(l)
        }
        picker.setSelectedLeftPosition(leftIndex)
        picker.setSelectedRightPosition(rightData.indexOf(value?.r).coerceAtLeast(0))
        this.picker = picker
    }

    override fun onDestroy() {
        super.onDestroy()
        picker?.dismiss()
    }

    companion object {
        /** A picker whose right option type comes with setRightData. */
        @JvmStatic
        fun <L> createInstance(tag: String?, leftData: List<L>): DoublePickerElement<L, Any?> =
            DoublePickerElement(tag, leftData)

        /** A picker of [L] and [R] options. */
        @Suppress("UNUSED_PARAMETER")
        fun <L, R> createInstance(tag: String?, leftData: List<L>, unused: Unit = Unit): DoublePickerElement<L, R> =
            DoublePickerElement(tag, leftData)
    }
}
