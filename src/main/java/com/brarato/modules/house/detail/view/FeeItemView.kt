/*
 * A row view for one fee entry: setData shows a FeeItem's labels and amount and keeps a reference
 * to that object, and edits to the amount field are parsed back into the same object. Taps on any
 * of the three labels and on the delete icon are only forwarded to callbacks set by the host.
 */
package com.brarato.modules.house.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.afterTextChanged
import com.brarato.modules.house.detail.bean.FeeItem

class FeeItemView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val spinner1: TextView
    private val spinner2: TextView
    private val spinner3: TextView
    private val feeEdit: EditText
    private val amountTxt: TextView
    private val deleteBtn: ImageView

    /**
     * Null until setData runs; getData and the edit callback hand it out as is.
     */
    private var currentData: FeeItem? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.element_fee_add, this, true)
        spinner1 = view.findViewById(R.id.spinner1)
        spinner2 = view.findViewById(R.id.spinner2)
        spinner3 = view.findViewById(R.id.spinner3)
        feeEdit = view.findViewById(R.id.feeEdit)
        amountTxt = view.findViewById(R.id.amountTxt)
        deleteBtn = view.findViewById(R.id.deleteBtn)
    }

    fun setOnEditListener(listener: (FeeItem?) -> Unit) {
        // Each label passes the current item, which is null if setData has not run yet.
        spinner1.setOnClickListener { listener.invoke(currentData) }
        spinner2.setOnClickListener { listener.invoke(currentData) }
        spinner3.setOnClickListener { listener.invoke(currentData) }
    }

    fun setOnDeleteListener(listener: () -> Unit) {
        deleteBtn.setOnClickListener { listener.invoke() }
    }


    fun setData(data: FeeItem) {
        currentData = data
        spinner1.text = data.expenseItemName
        // Only cycle 13 and feeType 2 pick the first labels; any other value, including null,
        // picks the second, matching the row order of FeeItemPicker's wheels.
        spinner2.text = if (data.cycle == 13) "随租金付" else "一次性付清"
        spinner3.text = if (data.feeType == 2) "按固定金额" else "按租金百分比"
        amountTxt.text = if (data.feeType == 2) "金额" else "金额(%)"
        feeEdit.setCursorThemeColor()
        // A null fee is shown as a formatted 0.
        feeEdit.setText(NumberUtils.formatNum(data.fee ?: 0))
        feeEdit.afterTextChanged {
            // Empty text leaves fee unchanged; commas are stripped before parsing, so "1,200.5"
            // stores 1200.5.
            if (!it.isNullOrEmpty()) {
                // Partial input such as "." or "-" is not a number yet
                it.toString().replace(",", "").toFloatOrNull()?.let { fee ->
                    currentData?.fee = fee
                }
            }
        }
    }

    fun getData(): FeeItem? {
        return currentData
    }

    /**
     * Returns the raw field text, or null when it is empty; unlike getData, the text is not
     * parsed.
     */
    fun getValue(): String? {
        return if (TextUtils.isEmpty(feeEdit.text)) null else feeEdit.text.toString()
    }
}
