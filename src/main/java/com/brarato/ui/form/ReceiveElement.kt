package com.brarato.ui.form

import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.formatNum
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * What becomes of the part of a fee row not settled now ([mid], the remainder): 1 keeps it open
 * on the bill, 2 waives it. Tapping the row picks one; 1 is the default.
 *
 * [recordId] is the row's id, [paymentType] the kind of bill, [isIncome] whether the row is
 * collected (else paid out).
 */
class ReceiveElement private constructor(
    tag: String,
    val recordId: Int,
    leftPayment: Double,
    val paymentType: Int,
    private val isIncome: Boolean
) : Element<Int>(tag) {

    /** The remainder shown, at first the whole open amount. */
    var mid: Double = leftPayment
        set(value) {
            field = value
            reload()
        }

    init {
        layoutId = R.layout.element_receive
        setValueWithOutValueChange(KEEP)
        onClick { pick() }
    }

    private fun label(option: Int) = if (option == KEEP) (if (isIncome) "保留待收" else "保留待付") else "减免"

    private fun pick() {
        val options = listOf(KEEP, WAIVE)
        SinglePicker(context, options.map { label(it) }).setSelection(options.indexOf(value))
            .show { index, _ -> value = options[index] }
    }

    /** Whether the row is left out now, worked out afresh rather than as last shown. */
    fun needHidden(): Boolean = hidden || form?.let { condition?.execute(it) } == true

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        helper.getView<TextView>(R.id.midTxt).text = "${if (isIncome) '+' else '-'}${mid.formatNum()}"
        helper.getView<TextView>(R.id.valueTxt).text = value?.let { label(it) }
    }

    companion object {
        const val KEEP = 1
        const val WAIVE = 2

        fun createInstance(tag: String, recordId: Int, leftPayment: Double, paymentType: Int, isIncome: Boolean) =
            ReceiveElement(tag, recordId, leftPayment, paymentType, isIncome)
    }
}
