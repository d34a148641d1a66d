/*
 * Edits a list of fee entries. Each item in the value list gets a FeeItemView row in a container,
 * the add button opens a FeeItemPicker for a fresh FeeItem, and each row can be edited through the
 * picker or deleted. Adding and deleting update the rows and the list together, keeping them in
 * the same order. Amounts typed into rows are copied into the items only when FeeRule runs, and it
 * then rejects repeated expense items and missing or zero fees.
 */
package com.brarato.modules.house.detail.element

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.showError
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.bean.FeeItem
import com.brarato.modules.house.detail.model.HouseModel
import com.brarato.modules.house.detail.view.FeeItemPicker
import com.brarato.modules.house.detail.view.FeeItemView

/**
 * 编辑房源收费配置项
 */
class FeeElement(tag: String) : Element<MutableList<FeeItem>>(tag) {
    /**
     * Container from the latest bind; FeeRule reads typed amounts from it, and it is null until
     * convert has run.
     */
    private var group: LinearLayout? = null

    init {
        layoutId = R.layout.element_fee
        setDecoration(false)
        addRule(FeeRule())
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).text = title
        group = helper.itemView.findViewById(R.id.container)
        helper.itemView.findViewById<TextView>(R.id.addBtn).setTextColor(ThemeCache.primary)
        helper.itemView.findViewById<TextView>(R.id.addBtn).setOnClickListener {
            onAddClick(group!!)
        }
        group!!.removeAllViews()
        value?.forEach { addView(group!!, it) }
    }

    /**
     * 添加费用项
     */
    private fun addView(layout: LinearLayout, item: FeeItem) {
        val itemView = FeeItemView(context)
        itemView.setData(item)
        // The row and its item are removed together, keeping child index i aligned with value[i]
        // for FeeRule's sync.
        itemView.setOnDeleteListener {
            layout.removeView(itemView)
            value?.remove(item)
        }
        itemView.setOnEditListener {
            // Only the row's display is updated with the picker result; the value list is not
            // touched here.
            FeeItemPicker(context, HouseModel.bizType, it).show {
                itemView.setData(it)
            }
        }
        layout.addView(itemView)
    }

    private fun onAddClick(group: LinearLayout) {
        val bizType = HouseModel.bizType
        val feeItem = FeeItem()
        FeeItemPicker(context, bizType, feeItem).show {
            when {
                // contains relies on FeeItem equality; an equal item is refused with an error and
                // neither a row nor a list entry is added.
                value?.contains(it) == true -> showError("添加费用项不能重复")
                else -> {
                    addView(group, it)
                    value?.add(it)
                }
            }
        }
    }

    /**
     * 收费配置规则
     */
    inner class FeeRule : Rule<MutableList<FeeItem>?>() {
        override fun isValid(data: MutableList<FeeItem>?): String? {
            //同步数据
            group?.let { container ->
                for (i in 0 until container.childCount) {
                    val feeItemView = container.getChildAt(i) as FeeItemView
                    // Each row's typed amount goes into the item at the same index with commas
                    // stripped: "1,200.5" becomes 1200.5, and unparsable text becomes null.
                    value?.get(i)?.fee = feeItemView.getValue()?.replace(",", "")?.toFloatOrNull()
                }
            }
            //检查重复项目
            if ((data?.map { it.expenseItem }?.toHashSet()?.size ?: 0) < (data?.size ?: 0)) {
                return "添加费用项不能重复"
            }
            //检查金额项
            data?.forEach { item ->
                if (item.fee == null || item.fee == 0f) {
                    // The first item with a null or zero fee is named in the message; null data
                    // passes every check.
                    return "请输入${item.expenseItemName}金额"
                }
            }
            return null
        }
    }
}
