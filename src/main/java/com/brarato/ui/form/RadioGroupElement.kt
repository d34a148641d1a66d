/*
 * Shows a list of Radio options in a CustomRadioGroup and reports each pick to the callback
 * registered through action, passing the chosen Radio's value string. The setup calls only store
 * state, and convert binds that state to the recycled view, so setData must be called before
 * binding for any options to appear.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.ui.widget.CustomRadioGroup
import com.brarato.ui.widget.Radio
import com.brarato.ui.widget.RadioSelectCallBack

/**
 * 单选表单
 */
class RadioGroupElement(tag: String = "") : Element<String>(tag) {

    private var data: List<Radio>? = null
    /**
     * Reassigned on each convert, so reset only acts on the view bound most recently and does
     * nothing before the first bind.
     */
    private var customRadioGroup: CustomRadioGroup? = null
    private var action: ((RadioGroupElement, String) -> Unit)? = null

    init {
        layoutId = R.layout.element_radio_group
    }

    fun action(action: (RadioGroupElement, String) -> Unit): RadioGroupElement {
        this.action = action
        return this
    }

    fun setData(data: List<Radio>): RadioGroupElement {
        this.data = data
        return this
    }

    fun reset(): RadioGroupElement {
        customRadioGroup?.reset()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        customRadioGroup = helper.itemView.findViewById(R.id.customRadioGroup)
        data?.let {
            // position indexes the same list that was passed to setDate, which maps it back to
            // that Radio's value.
            customRadioGroup?.setDate(it)?.setSelectedCallback(object : RadioSelectCallBack {
                override fun onSelected(position: Int) {
                    // 通知外部当前选中的选项
                    action?.invoke(this@RadioGroupElement, it[position].value)
                }
            })
        }
    }
}
