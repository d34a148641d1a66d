/*
 * Wraps a Panel and forwards its settings through chained setters, each of which returns the
 * wrapper; build then hands back the panel as a FilterView. When the user taps 确定, the panel
 * stores a MoreApproveFilterBean of both choices and emits itself on valueChangeSubject.
 * setValueToServer installs the converter used for that bean.
 */
package com.brarato.modules.approval.ui.widget.filterMenu

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.ConvertAllowNull
import com.brarato.form.helper.Form
import com.brarato.modules.approval.constant.SettleStatusEnum
import com.brarato.modules.approval.ui.widget.filterMenu.bean.MoreApproveFilterBean
import com.brarato.modules.filtermenu.ui.form.element.base.FilterSingleElement
import com.brarato.service.entity.response.Employee

/**
 * Builds the "筛选" panel of the settlement approvals: 经办人 and 时间 as single choices, with
 * "重置" and "确定". The map given to [setValueToServer] may hold the [SettleStatusEnum] and the
 * [MoreApproveFilterBean] themselves: the first is left out (the list sends its own tab), the
 * second becomes its request parameters.
 */
class FilterMoreApproval private constructor(private val view: Panel) {

    fun setValueToServer(action: (MoreApproveFilterBean) -> Map<String, Any>): FilterMoreApproval {
        // A null bean converts to null. Otherwise the caller's map for the bean is flattened.
        view.setValueToServer(ConvertAllowNull { bean -> bean?.let { flatten(action(it)) } })
        return this
    }

    @Suppress("UNCHECKED_CAST")
    private fun flatten(map: Map<String, Any>): Map<String, Any> {
        // Values are nullable so the bean's unset choices can be written into the result as nulls.
        val result = HashMap<String, Any?>()
        // Example: {"tab" to PENDING, "more" to bean(5, 7), "x" to 1} becomes applyEmployeeId 5,
        // unrentCommitTimeStart 7 days back, unrentCommitTimeEnd today, and x 1. The keys under
        // which the bean and the enum sat are dropped.
        map.forEach { (key, value) ->
            when (value) {
                is MoreApproveFilterBean -> result.putAll(value.toServer(view.type))
                is SettleStatusEnum -> Unit
                else -> result[key] = value
            }
        }
        // The nulls stay: they clear the request's earlier choices.
        return result as Map<String, Any>
    }

    fun setDisplayValue(action: (MoreApproveFilterBean) -> String): FilterMoreApproval {
        view.setDisplayValue(action)
        return this
    }

    fun setTitle(title: String): FilterMoreApproval {
        view.setTitle(title)
        return this
    }

    fun build(): FilterView<MoreApproveFilterBean> = view.build()

    class Panel(context: Context, filterTag: Int, val type: SettleStatusEnum, employee: List<Employee>) :
        FilterView<MoreApproveFilterBean>(context, R.layout.view_filter_more, filterTag) {

        // Options are shown by first name, and the chosen Employee's id goes into the bean.
        private val employeeElement = FilterSingleElement.createInstance<Employee>("applyEmployeeId")
            .setTitleName("经办人").setOptions(employee).setOptionToString { it.firstName }

        // The title follows the tab, because the bean filters on request time for pending
        // settlements and on approval time otherwise. The options are 7, 30 and 90 days, shown as
        // "近7天" and so on.
        private val daysElement = FilterSingleElement.createInstance<Int>("days")
            .setTitleName(if (type == SettleStatusEnum.PENDING) "申请时间" else "审批时间")
            .setOptions(listOf(7, 30, 90)).setOptionToString { "近${it}天" }

        override fun build(): Panel {
            // The click listeners are set only here, so build must run before the buttons work.
            Form(context, findViewById<RecyclerView>(R.id.recyclerView)).replaceElements(listOf(employeeElement, daysElement))
            findViewById<TextView>(R.id.tv_reset).setOnClickListener {
                // Reset only clears the choices on screen; the stored value changes only on 确定.
                employeeElement.resetChoice()
                daysElement.resetChoice()
            }
            findViewById<TextView>(R.id.tv_sure).apply {
                setBackgroundColor(ThemeCache.primary)
                setOnClickListener {
                    // If no employee is picked the id is null, and if no period is picked days is
                    // null; toServer sends both nulls on.
                    setValue(MoreApproveFilterBean(employeeElement.value?.id, daysElement.value))
                    valueChangeSubject.onNext(this@Panel)
                    // Listeners are notified before the menu hides.
                    helper?.hide(false)
                }
            }
            return this
        }

        // Opening changes nothing, so the elements keep their last choices.
        override fun onOpen() = this
    }

    companion object {
        fun createInstance(context: Context, filterTag: Int, type: SettleStatusEnum, employee: List<Employee>) =
            FilterMoreApproval(Panel(context, filterTag, type, employee))
    }
}
