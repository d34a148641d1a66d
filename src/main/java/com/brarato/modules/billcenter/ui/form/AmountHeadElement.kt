package com.brarato.modules.billcenter.ui.form

import android.widget.TextView
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The head of a bill's details: its title and signed amount (the value), its state as a coloured
 * label, the address, and a link to the contract when the bill has one.
 */
class AmountHeadElement : Element<String>("") {
    private var status: String? = null
    private var statusColor = R.color.fontLight
    private var address: String? = null
    private var contractVisible = false
    private var onContract: (() -> Unit)? = null

    init {
        setLayoutId(R.layout.element_amount_head).setDecoration(false)
    }

    /** [color] is a colour resource. */
    fun setStatus(status: String, color: Int) = apply {
        this.status = status
        statusColor = color
    }

    fun setAddress(address: String?) = apply { this.address = address }

    fun setContractVisible(visible: Boolean) = apply { contractVisible = visible }

    fun onContractDetail(action: () -> Unit) = apply { onContract = action }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        helper.getView<TextView>(R.id.valueTxt).text = value
        helper.getView<TextView>(R.id.statusTxt).apply {
            text = status
            setTextColor(findColor(statusColor))
        }
        helper.getView<TextView>(R.id.addressTxt).text = address
        helper.getView<TextView>(R.id.contractBtn).apply {
            setVisible(contractVisible)
            setOnClickListener { onContract?.invoke() }
        }
    }
}
