/*
 * Builds the filter widgets for a settlement approval list: a sort order, an applicant, an
 * approver, an approval status and a combined "more" panel. Each builder gives options to
 * ListFilterView or FilterMoreApproval, uses the same label for the option list and the shown
 * value, turns the chosen option into a map for the server, and then builds. The key parameter
 * sets the map key, so one builder can serve another field name.
 */
package com.brarato.modules.approval.ui.widget.filterMenu

import android.content.Context
import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.approval.constant.SettleStatusEnum
import com.brarato.modules.approval.ui.widget.filterMenu.bean.MoreApproveFilterBean
import com.brarato.service.entity.response.Employee

class FilterViewSettle {



    /**
     * The chosen pair's first number goes to the server, so picking the second option sends key to
     * 2, for example unrentCommitTimeOrder=2.
     */
    fun createSort(context: Context,titleName:String="排序",key:String="unrentCommitTimeOrder"): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(
            context,0
        )
            .setOptions(arrayListOf(Pair(1,"申请时间降序"),Pair(2,"申请时间升序")))
            .setOptionToString {
                it.second
            }
            .setDisplayValue {
                it.second
            }
            .setValueToServer {
                hashMapOf(key to it.first)
            }
            .setTitle(titleName)
            .build()
    }
    /**
     * The list shows firstName but sends id, so two employees who share a firstName look the same
     * in the list.
     */
    fun createEmployee(context: Context, employee: List<Employee>, titleName:String="申请人", key:String="unrentEmployeeId"): FilterView<Employee> {
        return ListFilterView.createInstance<Employee>(
            context,1
        )
            .setOptions(employee)
            .setNeedAll(true)
            .setOptionToString {
                it.firstName
            }
            .setDisplayValue {
                it.firstName
            }
            .setValueToServer {
                hashMapOf(key to it.id)
            }
            .setTitle(titleName)
            .build()
    }
    /**
     * Works like createEmployee, but its defaults are the approver title and the
     * approvalEmployeeId key.
     */
    fun createApprovalEmployee(context: Context, employee: List<Employee>, titleName:String="审批人", key:String="approvalEmployeeId"): FilterView<Employee> {
        return ListFilterView.createInstance<Employee>(
            context,1
        )
            .setOptions(employee)
            .setNeedAll(true)
            .setOptionToString {
                it.firstName
            }
            .setDisplayValue {
                it.firstName
            }
            .setValueToServer {
                hashMapOf(key to it.id)
            }
            .setTitle(titleName)
            .build()
    }
    /**
     * Offers two statuses, and picking the second one sends key to 4.
     */
    fun createApprovalStatus(context: Context,titleName:String="审批状态",key:String="unrentStatus"): FilterView<Pair<Int, String>> {
        return ListFilterView.createInstance<Pair<Int, String>>(
            context,0
        )
            .setOptions(arrayListOf(Pair(2,"已通过"),Pair(4,"已驳回")))
            .setOptionToString {
                it.second
            }
            .setDisplayValue {
                it.second
            }
            .setValueToServer {
                hashMapOf(key to it.first)
            }
            .setTitle(titleName)
            .build()
    }

    /**
     * Unlike the other builders, the server value holds the given type and the whole selected bean
     * under "type" and "filter". The shown value stays a fixed label whatever is selected.
     */
    fun createMore(context: Context, employee: List<Employee>, type: SettleStatusEnum): FilterView<MoreApproveFilterBean> {
        return FilterMoreApproval.createInstance(
            context,3,type,employee
        )
            .setValueToServer {
                mapOf("type" to type, "filter" to it)
            }
            .setDisplayValue {
                "筛选"
            }
            .setTitle("筛选")
            .build()
    }



}
