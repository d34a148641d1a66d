/*
 * Shows a filterable list of tenant move-out approvals for one SettleStatusEnum passed in the
 * fragment arguments. getContentObservable builds the list request and adds verifyFlag from that
 * enum, and SettleApproveListAdapter binds the rows. The filter menu is not built up front.
 * Opening it first fetches employees, and only the network callback assembles the DropDownMenu,
 * whose value changes update the request map and call onRefresh. Tapping a row opens
 * SettleApproveDetailActivity with the row's id and status.
 */
package com.brarato.modules.approval.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.ext.filterMap
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.approval.constant.SettleStatusEnum
import com.brarato.modules.approval.service.api.SettleApproveApi
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse
import com.brarato.modules.approval.ui.activity.SettleApproveDetailActivity
import com.brarato.modules.approval.ui.adapter.SettleApproveListAdapter
import com.brarato.modules.approval.ui.widget.filterMenu.FilterViewSettle
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Employee
import com.brarato.ui.base.list.BaseListWithFilterFragment
import io.reactivex.Observable
import org.jetbrains.anko.intentFor

/**
 * 期份审批（租客退租审批）
 */
class SettleApproveFragment : BaseListWithFilterFragment<CommonResponse<SettleApproveListResponse>, SettleApproveListResponse>() {

    /**
     * This is null when the arguments are missing or the stored value is not a SettleStatusEnum,
     * because the cast is safe (as?); newInstance is what sets it.
     */
    private val type by lazy { this.arguments?.run { getSerializable("type") as? SettleStatusEnum } }

    override fun onResume() {
        super.onResume()
        // Closes a menu left open, so that returning to this screen shows the list rather than an
        // open dropdown.
        if (requireView().findViewById<DropDownMenu>(R.id.dropDownMenu).isShowing) {
            requireView().findViewById<DropDownMenu>(R.id.dropDownMenu).closeMenu()
        }
    }

    companion object {
        fun newInstance(sse: SettleStatusEnum): SettleApproveFragment {
            val args = Bundle()
            args.putSerializable("type", sse)

            val fragment = SettleApproveFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns true right after starting the employee request; the menu is filled in later by
     * getEmployee's callback, not within this call.
     */
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any?>): Boolean {
        getEmployee()
        return true
    }



    private fun getEmployee() {
        Net.rxRetrofit.create(LoginService::class.java).autoEmployee("1")
                .enqueue(this, false) {
                    createFilterMenu(it.data)
                }
    }

    private fun createFilterMenu(employee: MutableList<Employee>) {
        // Without a type, no filter views are added at all.
        if (type == null) {return}
        val theType = type!!

        FilterViewSettle().run {
            DropDownMenuHelper.createInstance(requireView().findViewById<DropDownMenu>(R.id.dropDownMenu)).run {
                // 身份筛选 排序筛选
                when (theType) {
                    SettleStatusEnum.PENDING -> {
                        addFilterView(createSort(requireContext()))
                        addFilterView(createEmployee(requireContext(), employee))
                    }
                    else -> {
                        addFilterView(createApprovalStatus(requireContext()))
                        addFilterView(createApprovalEmployee(requireContext(), employee))
                    }
                }
                // 地址，快捷筛选，更多
                addFilterView(FilterViews(requireActivity()).createFilterViewBranch())
                        .addFilterView(createMore(requireContext(), employee, theType))
                        .valueChange { map ->
                            requestMap.filterMap(map)
                            Log.e("showDropDownMenu", requestMap.toString())
                            onRefresh()
                        }
                        .build()
            }
        }
    }


    override fun getContentObservable(map: MutableMap<String, Any>): Observable<CommonResponse<SettleApproveListResponse>> {
        // With no type, the request is sent without verifyFlag.
        if (type != null) {
            map["verifyFlag"] = type!!.typeId
        }
        return Net.rxRetrofit.create(SettleApproveApi::class.java).getUnRentApproveList(map)
    }

    override fun getObservableResponseList(t: CommonResponse<SettleApproveListResponse>)
            = t.data

    override fun getContentAdapter(): BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder>?
            = SettleApproveListAdapter()

    override fun onItemClickListener(adapter: BaseQuickAdapter<SettleApproveListResponse, BaseViewHolder>, view: View, position: Int) {
        // 跳转审批详情
        val d = adapter.data[position]
        // d?.run skips a null entry; the detail screen receives the extras unrentId and
        // unrentStatus.
        d?.run { requireContext().startActivity(requireContext().intentFor<SettleApproveDetailActivity>("unrentId" to d.unrentId, "unrentStatus" to d.unrentStatus)) }
    }

    override fun addDefaultDecoration() = false

    override fun isNeedRefreshByPosition() = true

}
