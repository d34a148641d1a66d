package com.brarato.modules.device.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.utils.Bus
import com.brarato.base.utils.registerInBus
import com.brarato.ext.makeCallByDial
import com.brarato.modules.device.service.api.WorkOrderService
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.present.WorkOrderDetailPresenter
import com.brarato.modules.device.ui.activity.CleanDetailActivity
import com.brarato.modules.device.ui.activity.RepairDetailActivity
import com.brarato.modules.device.ui.activity.ViewOrderDetailActivity
import com.brarato.modules.device.ui.adapter.ManagerAdapter
import com.brarato.service.entity.event.AddCleanEvent
import com.brarato.service.entity.event.AddRepairEvent
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable

/**
 * The work orders of one type (0 cleaning, 1 repair, 2 viewing) that are unfinished (finish 1) or
 * finished (2). A row opens the order; its phone button calls the applicant. A new cleaning or
 * repair reloads the list.
 */
class ManagerFragment : BaseListWithFilterFragment<CommonResponse<ManagerInfoResponse>, ManagerInfoResponse>() {

    private val type by lazy { requireArguments().getInt(ARG_TYPE) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requestMap["finish"] = requireArguments().getInt(ARG_FINISH)
        super.onViewCreated(view, savedInstanceState)
        Bus.bus.filter { it is AddCleanEvent || it is AddRepairEvent }
            .subscribe({ refreshFirstPage() }, {}).also { registerInBus(it, this) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Bus.unregister(this)
    }

    override fun getContentObservable(map: MutableMap<String, Any>): Observable<CommonResponse<ManagerInfoResponse>> =
        Net.createRx<WorkOrderService>().list(WorkOrderDetailPresenter.kindOf(type), map)

    override fun getObservableResponseList(t: CommonResponse<ManagerInfoResponse>): List<ManagerInfoResponse> = t.data

    override fun getContentAdapter(): BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder> =
        ManagerAdapter(type).apply {
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.img_call_phone) makeCallByDial(data[position].applyPhone)
            }
        }

    override fun isNeedRefreshByPosition() = true

    override fun onItemClickListener(adapter: BaseQuickAdapter<ManagerInfoResponse, BaseViewHolder>, view: View, position: Int) {
        val id = adapter.data[position].id
        when (type) {
            0 -> CleanDetailActivity.actionStart(fragmentContext, id)
            1 -> RepairDetailActivity.actionStart(fragmentContext, id)
            else -> ViewOrderDetailActivity.actionStart(fragmentContext, id)
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_FINISH = "finish"

        fun newInstance(type: Int, finish: Int) = ManagerFragment().apply {
            arguments = bundleOf(ARG_TYPE to type, ARG_FINISH to finish)
        }
    }
}
