/*
 * Lets the user pick which of a contract's previewed bills are paid already, then collects proof
 * and reports both back. The bills come from previewing the "values" argument into a selectable
 * list. Next pushes AddBillProofFragment. When that step's EVENTBUS_ADD_BILL_PROOF_FINISHED
 * arrives here, its values are joined with the picked bills as JSON under "paidBills" and posted
 * as EVENTBUS_PAID_BY_BILL_FINISHED, and this fragment pops. The adapter's data holds the picks
 * between the two steps.
 */
package com.brarato.modules.contract.ui.fragment.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.EventBusEnum
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.modules.contract.ui.adapter.selectedBills
import com.brarato.modules.contract.ui.adapter.toSections
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.base.BaseMyFragment
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The contract (the "values" map) is paid already up to some of its bills: they are picked from
 * the list (down from the first), then the proof is given, and both go back to the screen as
 * EVENTBUS_PAID_BY_BILL_FINISHED ("paidBills", the picked bills as JSON, with the proof's values).
 */
class PaidByBillFragment : BaseMyFragment<Any, BasePresenter<Any>>() {

    /**
     * Starts empty and gets its sections when the preview answers. Its data is the only record of
     * what was picked.
     */
    private lateinit var adapter: PreviewBillAdapter

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.base_title_recycle_button_layout, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so it still hears the proof step's
        // event while that step is on top.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TitleBar>(R.id.titleBar).defaultWhiteStyle(requireContext(), "", "已付账单", "", { pop() }, null)
        adapter = PreviewBillAdapter(requireContext(), R.layout.item_preview_bill, R.layout.item_preview_bill_head, emptyList(), true)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PaidByBillFragment.adapter
        }
        view.findViewById<Button>(R.id.btn_next).setOnClickListener { onNext() }
        @Suppress("UNCHECKED_CAST")
        val values = arguments?.getSerializable("values") as? Map<String, Any> ?: emptyMap()
        Net.rxRetrofit.create(ContractService::class.java).previewBills(values).enqueue(this) {
            adapter.setNewData(it.toSections())
        }
    }

    private fun onNext() {
        // selectedBills skips headers. With no bill picked, an error shows and the proof step is
        // not opened.
        if (adapter.data.selectedBills().isEmpty()) {
            showError("请选择已付账单")
            return
        }
        // The proof step is opened as an owner's with "isOwner" true.
        start(AddBillProofFragment.newInstance(bundleOf("isOwner" to true)))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActivityEvent) {
        // Any other message on the shared bus is ignored.
        if (event.message != EventBusEnum.EVENTBUS_ADD_BILL_PROOF_FINISHED) return
        val values = HashMap<String, Any>()
        (event.`object` as? Map<*, *>)?.forEach { (k, v) -> if (k is String && v != null) values[k] = v }
        // The picks are read now, when the proof returns, so they match the list as it stands.
        values["paidBills"] = Gson().toJson(adapter.data.selectedBills())
        // Posted on the main thread to a MAIN subscriber, so OwnerActivity handles it before pop
        // runs.
        EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED, values))
        pop()
    }

    override fun createPresenter(): BasePresenter<*>? = null

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * The bundle must hold a Serializable map under "values".
         */
        fun newInstance(bundle: Bundle?) = PaidByBillFragment().apply { arguments = bundle }
    }
}
