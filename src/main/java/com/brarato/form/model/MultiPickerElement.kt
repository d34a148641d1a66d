/*
 * Keeps a list of CheckModule options whose own checked flags hold the ticked state. A click on
 * the row opens a multi-choice dialog seeded from those flags. Ticks made in the dialog go into a
 * local array, and are written back to the options and turned into the value only by the positive
 * button; the negative button leaves both untouched. Destroying the element dismisses a dialog
 * that is still open.
 */
package com.brarato.form.model

import android.app.AlertDialog
import com.brarato.form.model.helpers.CheckModule
import io.reactivex.functions.Consumer

/**
 * Ticks any number of [CheckModule] options in a dialog. The value is the ticked options, shown
 * as their descriptions and sent as their ids.
 */
class MultiPickerElement<T> private constructor(tag: String?) : BasePickerElement<List<CheckModule>>(tag, 1478454394) {

    private var options: List<CheckModule> = emptyList()

    private var dialog: AlertDialog? = null

    init {
        onClick(Consumer { showPicker() })
    }

    /** The options; those already checked make the starting value. */
    fun setOptions(options: List<CheckModule>?): MultiPickerElement<T> {
        this.options = options ?: emptyList()
        val checked = this.options.filter { it.isChecked() }
        // An empty selection becomes null rather than an empty list, so "nothing ticked" and "no
        // value" are the same. For example, three options with none checked give a null value.
        setValue(if (checked.isEmpty()) null else checked)
        return this
    }

    override fun defaultDisplay(value: List<CheckModule>): CharSequence = value.joinToString("、") { it.getDescribe() }

    override fun toServerValue(value: List<CheckModule>): Any = value.map { it.getID() }

    private fun showPicker() {
        if (options.isEmpty()) return
        // A separate array, so ticks that are never confirmed do not reach the options themselves.
        val checked = BooleanArray(options.size) { options[it].isChecked() }
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMultiChoiceItems(options.map { it.getDescribe() }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("确定") { _, _ ->
                options.forEachIndexed { i, option -> option.setChecked(checked[i]) }
                // The options were just updated from the array, so filtering their flags gives
                // exactly the confirmed ticks.
                val picked = options.filter { it.isChecked() }
                setValue(if (picked.isEmpty()) null else picked)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun <T> createElement(tag: String?) = MultiPickerElement<T>(tag)
    }
}
