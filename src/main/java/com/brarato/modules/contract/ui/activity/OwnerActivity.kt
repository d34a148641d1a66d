/*
 * Runs the steps of creating an owner contract, driven by EventBus messages from its fragments. It
 * shows a ResetContractFragment first. Each finished step posts an ActivityEvent whose map is
 * merged into the shared values, together with the picked house's fields and the owner-contract
 * flags. With paidType 3 a PaidByBillFragment is pushed before saving. Otherwise, or once that
 * step reports back, the images are uploaded and the contract is booked. Activity results are
 * passed on to the first step's form.
 */
package com.brarato.modules.contract.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment
import com.brarato.modules.contract.ui.fragment.reset.ResetContractFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil
import faraday.popToHomePage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor

/**
 * 创建业主合同. The house search opens it with "actionType" (ContractActionEnum.ACTION_CREATE),
 * "searchHouse" (the SearchHouseResponse picked, or null) and the owner's "name" and "phone".
 * The steps are those of [ResetOwnerActivity], for a new contract of the picked house.
 */
class OwnerActivity : BaseFragmentActivity() {

    private lateinit var contractFragment: ResetContractFragment
    /**
     * Null when the intent carries no house, and then getValues adds no house fields.
     */
    private val searchHouse by lazy { intent.getSerializableExtra("searchHouse") as? SearchHouseResponse }
    /**
     * Collects every step's map and is never cleared, so a later event overwrites keys of the same
     * name and keeps those of earlier steps.
     */
    private val values = HashMap<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the fragments' events reach the
        // activity for its whole life, while any step is on top.
        EventBus.getDefault().register(this)
        // actionType falls back to ACTION_CREATE when the intent lacks it; name and phone may be
        // null.
        contractFragment = ResetContractFragment.newInstance(bundleOf(
            "actionType" to (intent.getSerializableExtra("actionType") ?: ContractActionEnum.ACTION_CREATE),
            "name" to intent.getStringExtra("name"),
            "phone" to intent.getStringExtra("phone")
        ))
        loadRootFragment(R.id.frameLayout, contractFragment)
    }

    override fun buildView(): Int = R.layout.activity_frame_layout

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
                values.putAll(getValues(event))
                // paidType 3 first picks the bills paid already, as the reset does.
                if (values["paidType"] == 3) {
                    // A copy, so dropping preLivingCost and nulls for the preview leaves values
                    // whole for createContract.
                    val map = HashMap<String, Any?>(values)
                    map.remove("preLivingCost")
                    MapRemoveNullUtil.removeNullValue(map)
                    // PaidByBillFragment reads this bundle entry with getSerializable, which a
                    // HashMap satisfies.
                    start(PaidByBillFragment.newInstance(bundleOf("values" to map)))
                } else {
                    createContract()
                }
            }
            EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED -> {
                values.putAll(getValues(event))
                // The picked bills ("paidBills") and the proof's values are merged over the
                // contract's values, so the booking carries both.
                createContract()
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                values.putAll(getValues(event))
                // Nulls are removed from values itself before it becomes the preview screen's
                // "values" extra.
                MapRemoveNullUtil.removeNullValue(values)
                startActivity(intentFor<PreViewBillActivity>("values" to values))
            }
            else -> {}
        }
    }

    private fun createContract() {
        // book is a suspend call. The three uploads run first, in order, so book sends values as
        // they leave it, and the tip shows only after book returns.
        loading {
            ImageManager.uploadFormImage("contractImages", "contract_photo", values, 2)
            ImageManager.uploadFormImage("certifsImages", "certifs_photo", values, 2)
            ImageManager.uploadFormImage("proofImages", "bill_proof", values, 2)
            Net.jsonRetrofit.create(ContractService::class.java).book(values)
            // Confirming the tip leaves the contract screens for the home page.
            TipDialog(this@OwnerActivity).showTip("创建成功", "合同已创建成功，已创建相应付款提醒。") {
                popToHomePage()
            }
        }
    }

    /** The event's values with the picked house and the flags of an owner contract. */
    private fun getValues(event: ActivityEvent): HashMap<String, Any> {
        // Only String keys with non-null values are copied, so an event without a map yields only
        // the house fields and flags.
        val map = HashMap<String, Any>()
        (event.`object` as? Map<*, *>)?.forEach { (k, v) -> if (k is String && v != null) map[k] = v }
        // The house fields overwrite same-named event values. With no picked house, the event's
        // own values stay.
        searchHouse?.apply {
            map["bizType"] = bizType
            map["houseId"] = houseId
            map["roomId"] = roomId
            map["address"] = addressFull
        }
        // Set last, so they win over the event. billType 5 marks an owner contract, as
        // ContractInfoResponse reads it.
        map["constate"] = 1
        map["billType"] = 5
        map["yearType"] = 1
        return map
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // contractFragment is assigned in onCreate, before any result can come back.
        contractFragment.form.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
