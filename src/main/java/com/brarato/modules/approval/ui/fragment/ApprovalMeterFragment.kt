/*
 * Shows a paged, filterable list of meter-reading bills for one status, with multi-select and a
 * bottom bar to confirm or delete the chosen bills. The status comes from the fragment arguments
 * and is sent as "billStatus" with every list request. Filters from the drop-down menu and search
 * events on the bus are written into the shared requestMap, and each change reloads the first
 * page. Selection lives in ApprovalMeterAdapter; the select-all box, count text and delete button
 * are kept in step through setBottomChecked. The confirm and delete calls report back through
 * doOnSucceed.
 */
package com.brarato.modules.approval.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.registerInBus
import com.brarato.common.UserManager
import com.brarato.ext.filterMap
import com.brarato.ext.hasPermission
import com.brarato.ext.setTintDrawable
import com.brarato.ext.setVisible
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.approval.constant.MeterStatusEnum
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity
import com.brarato.modules.approval.ui.activity.ApprovalMeterDetailActivity
import com.brarato.modules.approval.ui.adapter.ApprovalMeterAdapter
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.modules.filtermenu.ui.view.FilterViewMeter
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.modules.promotion.ui.widget.NotOpenedTipView
import com.brarato.service.entity.response.BaseListWithOtherEntity
import com.brarato.ui.base.list.BaseListWithFilterFragment
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_approval_meter_filter.*

class ApprovalMeterFragment : BaseListWithFilterFragment<BaseListWithOtherEntity<ApprovalMeter>, ApprovalMeter>() {

    // Null when the arguments hold no "type" or hold something other than a MeterStatusEnum; then
    // no status filter is sent.
    private val type: MeterStatusEnum? by lazy {
        arguments?.getSerializable("type") as? MeterStatusEnum
    }

    private val isOpened: Boolean by lazy { //是否开启抄表审批
        // A missing preference or comm object gives false, so the pending tab then acts as if
        // approval is not enabled.
        UserManager.getPreference()?.comm?.meterReadingApproval == 1
    }

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_approval_meter_filter, container, false)
    }

    companion object {
        fun newInstance(type: MeterStatusEnum): ApprovalMeterFragment {
            return ApprovalMeterFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }


    // Adds four filters; any change clears the selection, merges the new values into requestMap
    // and reloads. The result is isOpened for the pending tab and true for every other tab.
    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any?>) = with(FilterViewsHouse(requireActivity())) {
        val meter = FilterViewMeter(requireActivity())
        DropDownMenuHelper.createInstance(dropDownMenu)
            .addFilterView(meter.createMeterType())
            .addFilterView(createFilterHouseBizType())
            .addFilterView(meter.createMeterDate())
            .addFilterView(meter.createApprovalEstate(type == MeterStatusEnum.PENDING))
            .valueChange {
                toggleAll(false)
                requestMap.filterMap(it)
                refreshFirstPage()
            }.build()
        if (type == MeterStatusEnum.PENDING)
            isOpened
        else
            true
    }

    override fun getContentObservable(map: MutableMap<String, Any>): Observable<BaseListWithOtherEntity<ApprovalMeter>> {
        // With a null type the map goes out without "billStatus".
        type?.apply {
            map["billStatus"] = typeId
        }
        return Net.rxRetrofit.create(ApprovalMeterApi::class.java).getApprovalList(map)
    }

    override fun getObservableResponseList(t: BaseListWithOtherEntity<ApprovalMeter>) = t.data

    // Select-all is ticked only when every loaded row is checked; e.g. 3 of 5 checked leaves it
    // unticked and shows the count 3.
    override fun getContentAdapter() = ApprovalMeterAdapter { checkedCount ->
        with(baseQuickAdapter.data) {
            setBottomChecked(checkedCount == size, checkedCount)
        }
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<ApprovalMeter, BaseViewHolder>, view: View, position: Int) {
        ApprovalMeterDetailActivity.actionStart(fragmentContext, adapter.data[position].id)
    }

    override fun getAdapterEmptyView() =
        if (type == MeterStatusEnum.PENDING && !isOpened) {
            NotOpenedTipView(fragmentContext).apply {
                setApprovalMeterTip()
            }
        } else {
            super.getAdapterEmptyView()
        }

    override fun addDefaultDecoration() = false

    override fun initRecyclerView() {
        super.initRecyclerView()
        // Same condition as the empty view: pull-to-refresh is turned off while approval is
        // disabled on the pending tab.
        if (type == MeterStatusEnum.PENDING && !isOpened) {
            refresh?.disableRefresh()
        } else {
            // 4: 顶部下拉方向
            refresh?.swipeConsumer?.enableDirection(4)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initBusObservable()
    }

    //region 设置选择
    private fun initView() {
        cbChoiceAll.background = ResourceUtil.getSelectedDrawable(ContextCompat.getDrawable(fragmentContext, R.drawable.icon_choice)!!.setTintDrawable(), ContextCompat.getDrawable(fragmentContext, R.drawable.icon_choice_not)!!)
        // The confirm/delete bar appears only on the pending tab when approval is enabled.
        bottom.setVisible(type == MeterStatusEnum.PENDING && isOpened)
        llChoiceAll.setOnClickListener { toggleAll() }
        tvConfirm.setOnClickListener { submit() }
        tvCancel.setOnClickListener { delete() }
    }

    private fun toggleAll() {
        // Flips the selection relative to the current state of the select-all box.
        toggleAll(!cbChoiceAll.isChecked)
    }

    private fun toggleAll(isCheckAll: Boolean) {
        refreshCheckBoxByCheckBox(isCheckAll)
        // The count is read back from the adapter after the change, so it reflects what was
        // actually checked.
        setBottomChecked(isCheckAll, (baseQuickAdapter as ApprovalMeterAdapter).getCheckIds().size)
    }

    private fun refreshCheckBoxByCheckBox(isCheckAll: Boolean) {
        (baseQuickAdapter as ApprovalMeterAdapter).setCheckIds(isCheckAll)
    }

    //endregion
    private fun setBottomChecked(isCheck: Boolean, count: Int) {
        cbChoiceAll.isChecked = isCheck
        with(tvChoiceCount) {
            // A count of 0 clears the text instead of showing zero.
            text = if (count == 0) "" else "(已选${count}个)"
        }
        // Delete stays hidden until at least one bill is chosen.
        tvCancel.setVisible(count > 0)
    }

    // Called by the confirm and delete calls after the server succeeds.
    internal fun doOnSucceed() {
        showMsg("操作成功")
        refreshFirstPage()
    }

    private fun getChoiceIds() = (baseQuickAdapter as ApprovalMeterAdapter).getCheckIds()

    /**
     * 审核
     */
    private fun submit() {
        // With nothing selected the click does nothing; otherwise the action goes to hasPermission
        // under the "COSTCHECK_A" code.
        if (getChoiceIds().isNotEmpty())
            hasPermission("COSTCHECK_A", R.string.tip_no_meter_approval_add_permission, ApprovalMeterSubmitAction(this, getChoiceIds()))
    }


    private fun delete() {
        // Same guard as submit, checked under the "COSTCHECK_D" code.
        if (getChoiceIds().isNotEmpty())
            hasPermission("COSTCHECK_D", R.string.tip_no_meter_approval_delete_permission, ApprovalMeterDeleteAction(this, getChoiceIds()))
    }

    private fun initBusObservable() {
        // A search event stores its text under the event's key in requestMap and reloads; errors
        // are ignored. The subscription is tied to this fragment and released in onDestroyView.
        Bus.observe<FilterBySearchEvent>()
            .subscribe({
                requestMap[it.keyName] = it.string
                refreshFirstPage()
            }, {})
            .registerInBus(this)
    }

    override fun onResume() {
        super.onResume()
        hideDropDownMenu()
    }

    private fun hideDropDownMenu() {
        // An open menu is closed on resume unless its current tab position is 6.
        if (dropDownMenu.isShowing && dropDownMenu.currentTabPosition != 6) {
            dropDownMenu.closeMenu()
        }
    }

    // Counts refresh results, so the first load can be told apart from later ones.
    private var refreshCount = 0
    override fun showContentDataRefresh(t: BaseListWithOtherEntity<ApprovalMeter>, pageNum: Int) {
        bottom.setVisible(type == MeterStatusEnum.PENDING && isOpened)
        super.showContentDataRefresh(t, pageNum)
        (context as ApprovalMeterActivity).setTitlePendingCount(t.totalAmount)
        // After the first refresh on the pending tab every row is selected; every later refresh,
        // and any refresh on other tabs, clears the selection.
        refreshCount++
        toggleAll(type == MeterStatusEnum.PENDING && refreshCount == 1)
    }

    override fun showContentEmptyView() {
        // An empty list hides the bottom bar even on the pending tab.
        bottom.setVisible(false)
        super.showContentEmptyView()
    }

    override fun isNeedRefreshByPosition() = true

    override fun onDestroyView() {
        super.onDestroyView()
        Bus.unregister(this@ApprovalMeterFragment)
    }
}
