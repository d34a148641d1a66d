/*
 * Holds an optional option list and an optional label function. A click opens a SinglePicker over
 * the option labels, with the current value's position preselected. The picked index is mapped
 * back to its option, which becomes the value. Labels fall back to toString when no function is
 * set.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.SinglePicker
import io.reactivex.functions.Consumer

/** Picks one of [options] from a wheel; each option is shown through [optionToString]. */
class PickerElement<T> private constructor(tag: String?) : BasePickerElement<T>(tag, 1478454394) {

    @set:JvmName("optionsValue")
    var options: List<T>? = null

    @set:JvmName("optionToStringValue")
    var optionToString: ((T) -> String)? = null

    private var picker: SinglePicker<String>? = null

    init {
        onClick(Consumer { showPicker() })
    }

    /** The options; the element then holds values of their type. */
    fun <E> setOptions(options: List<E>?): PickerElement<E> {
        // The same instance is returned under the new type parameter; no copy is made. Erasure
        // makes the cast unchecked, and an optionToString set earlier is kept and later called
        // with values of the new type.
        @Suppress("UNCHECKED_CAST")
        val element = this as PickerElement<E>
        element.options = options
        return element
    }

    fun setOptionToString(optionToString: (T) -> String): PickerElement<T> {
        this.optionToString = optionToString
        return this
    }

    private fun label(option: T): String = optionToString?.invoke(option) ?: option.toString()

    override fun defaultDisplay(value: T): CharSequence = label(value)

    private fun showPicker() {
        // A local copy lets the null check smart-cast, and the callback keeps the list that was
        // shown even if options is replaced later.
        val options = options
        if (options.isNullOrEmpty()) return
        val picker = SinglePicker(context, options.map { label(it) })
        // indexOf gives -1 when the value is null or not in the list, and coerceAtLeast turns that
        // into 0. For example, a value missing from a three-option list preselects the first
        // option.
        picker.setSelection(options.indexOf(value).coerceAtLeast(0))
        picker.show { index, _ -> setValue(options[index]) }
        this.picker = picker
    }

    override fun onDestroy() {
        super.onDestroy()
        picker?.dismiss()
    }

    object Options {
        const val KEY_TITLE = "title"
    }

    companion object {
        /** A picker whose option type comes with [setOptions]. */
        @JvmStatic
        fun createInstance(tag: String?): PickerElement<Any?> = PickerElement(tag)

        /** A picker of [T] options. */
        @Suppress("UNUSED_PARAMETER")
        fun <T> createInstance(tag: String?, unused: Unit = Unit): PickerElement<T> = PickerElement(tag)
    }
}
