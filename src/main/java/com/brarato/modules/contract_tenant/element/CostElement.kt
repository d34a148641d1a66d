/*
 * Form element that holds a list of cost items and draws each one as a CostItemView row inside the
 * layout's container. convert rebuilds those rows from value. The add button and each row's name
 * open a CostItemPicker, and its cycle choices come from cycleList, which depends on the
 * hasChannel and isShortTerm flags. Adding or deleting a row changes value in place. Those
 * changes, and edits made inside a row, report the same list through the onValueChange callback.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.view.CostItemPicker
import com.brarato.modules.contract_tenant.view.CostItemView
import com.brarato.service.entity.response.PreferencesResponse

class CostElement(tag: String) : Element<ArrayList<CostItem>?>(tag) {
    /**
     * Container of the current rows, kept so showPicker and clearFocus can reach it after convert;
     * it stays null until the first convert.
     */
    private var group: LinearLayout? = null
    private var hasChannel = false
    private var isShortTerm = false
    private var onValueChange: ((exes: ArrayList<CostItem>?) -> Unit)? = null

    init {
        setLayoutId(R.layout.element_add_exes)
        setDecoration(false)
    }

    fun setChannel(hasChannel: Boolean): CostElement {
        this.hasChannel = hasChannel
        // Cycles are reset before reload so the redrawn rows already show the reset values.
        setDefaultPayCycle()
        reload()
        return this
    }

    fun setShortTerm(isShortTerm: Boolean): CostElement {
        this.isShortTerm = isShortTerm
        setDefaultPayCycle()
        reload()
        return this
    }

    // Items that already have a pay cycle are reset to one-time payment
    private fun setDefaultPayCycle() {
        // A null or empty list has nothing to reset, and items whose cycleId is null stay unset.
        if (value.isNullOrEmpty()) return
        for (item in value!!) {
            if (item.cycleId != null) {
                item.cycleId = 14
                item.cycleName = "一次付清"
            }
        }
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        val addTxt = helper.itemView.findViewById<TextView>(R.id.addBtn)
        addTxt.setTextColor(ThemeCache.primary)
        group = helper.itemView.findViewById(R.id.container)
        // Clears rows left from an earlier bind so that rebinding does not add duplicate rows.
        group?.removeAllViews()
        if (!value.isNullOrEmpty()) {
            for (item in value!!) addView(group!!, item)
        }
        addTxt.setOnClickListener {
            showPicker(group!!)
        }
    }

    /**
     * A fresh list is built on each read, so a picker opened after a flag change sees the new
     * choices.
     */
    internal val cycleList: List<PreferencesResponse.CycleListBean>
        get() {
            val cycles: MutableList<PreferencesResponse.CycleListBean> = ArrayList()
            // hasChannel wins over isShortTerm. With both true the ids are 13 and 14; with only
            // isShortTerm the list is just 14; with neither it is 13, 14, 1 to 6, then 12.
            if (hasChannel) {
                cycles.add(PreferencesResponse.CycleListBean(13, "随租金付"))
                cycles.add(PreferencesResponse.CycleListBean(14, "一次付清"))
            } else if (isShortTerm) {
                cycles.add(PreferencesResponse.CycleListBean(14, "一次付清"))
            } else {
                cycles.add(PreferencesResponse.CycleListBean(13, "随租金付"))
                cycles.add(PreferencesResponse.CycleListBean(14, "一次付清"))
                cycles.add(PreferencesResponse.CycleListBean(1, "付1"))
                cycles.add(PreferencesResponse.CycleListBean(2, "付2"))
                cycles.add(PreferencesResponse.CycleListBean(3, "付3"))
                cycles.add(PreferencesResponse.CycleListBean(4, "付4"))
                cycles.add(PreferencesResponse.CycleListBean(5, "付5"))
                cycles.add(PreferencesResponse.CycleListBean(6, "付6"))
                cycles.add(PreferencesResponse.CycleListBean(12, "付12"))
            }
            return cycles
        }

    private fun showPicker(group: LinearLayout) {
        CostItemPicker(context, cycleList).show { item: CostItem ->
            if (value != null && value!!.contains(item)) {
                showError("该费用项已添加")
            } else {
                addView(group, item)
                value?.add(item)
                if (onValueChange != null) {
                    onValueChange!!.invoke(value)
                }
            }
        }
    }

    private fun addView(layout: LinearLayout, item: CostItem) {
        val itemView = CostItemView(context)
        itemView.setItem(item)
        // A change inside a row reports the whole list, not the single item.
        itemView.setOnValueChange {
            if (onValueChange != null) {
                onValueChange!!.invoke(value)
            }
        }
        // The listener captures this row's view and item, so delete removes exactly that pair.
        itemView.setOnDeleteClickListener {
            layout.removeView(itemView)
            value?.remove(item)
            if (onValueChange != null) {
                onValueChange!!.invoke(value)
            }
        }
        itemView.setOnNameClickListener { v ->
            CostItemPicker(context, cycleList, v).show { itemTo -> itemView.setItem(itemTo) }
        }
        layout.addView(itemView)
    }

    fun onValueChange(onValueChange: (exes: ArrayList<CostItem>?) -> Unit): CostElement {
        this.onValueChange = onValueChange
        return this
    }

    override fun clearFocus() {
        super.clearFocus()
        group?.clearFocus()
    }
}
