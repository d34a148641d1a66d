/*
 * Runs a contract renewal screen. On creation it fetches the contract details and its person
 * record in parallel, moves the rent dates so the new term follows the old one, and then hosts
 * RenewalContractFragment with the combined result. The fragment reports back through EventBus
 * ActivityEvents: finishing submits the renewal, contract preview opens a web preview, and bill
 * preview opens PreViewBillActivity. The shared map value collects payloads across these events,
 * and getValues stamps the loaded contract's identifiers onto each payload.
 */
package com.brarato.modules.contract.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.plus
import com.brarato.ext.toDate
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.modules.contract.ui.fragment.reset.RenewalContractFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.activity.WebActivity
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil
import faraday.bridge.FlutterRoute
import faraday.openFlutter
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

//续租
class RenewalContractActivity : BaseFragmentActivity() {

    /**
     * Defaults to 0 when the launching intent lacks the extra.
     */
    private val contractId by lazy { intent.getInt("contractId", 0) }
    /**
     * Entries are only added here, apart from whatever removeNullValue drops, so keys sent for a
     * contract preview stay in the map for the renewal submission.
     */
    private val value = HashMap<String, Any>()
    /**
     * Set from the "preing" entry when the contract is finished. It picks the dialog text in
     * submitSucceed.
     */
    private var isNewEleContract: Boolean = false


    private var contractInfoZipPersonResponse: ContractInfoZipPersonResponse? = null
    private var contractInfoResponse: ContractInfoResponse? = null
    private var isOwner = false

    override fun buildView() = R.layout.activity_frame_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        contractWithPersonalInfo(contractId) {
            contractInfoZipPersonResponse = it
            val response = it.contractInfoResponse
            contractInfoResponse = response
            response.apply {
                // The new term starts one day after the old end date; if that chain yields null,
                // it starts today. The end and signing times are blanked for the fragment to fill
                // in.
                rentStart = rentEnd?.toDate()?.plus(1)?.format() ?: Date().format()
                rentEnd = ""
                actSginTime = ""
                //是否是业主合同
                isOwner = billType == 5
            }
            // The fragment is created only after both responses arrive, so it always receives the
            // loaded data.
            initDefaultFragment()
        }

    }

    private fun contractWithPersonalInfo(contractId: Int, method: (ContractInfoZipPersonResponse) -> Unit) {
        Net.rxRetrofit.create(ContractService::class.java)
                .let {
                    val t = it.contractInfo(contractId)
                    val f = it.contractPerson(contractId)
                    // zip waits for both requests and emits one combined response, so method runs
                    // only when both succeed.
                    Observable.zip(t, f, BiFunction<ContractInfoResponse, ContractPersonResponse, ContractInfoZipPersonResponse> { ck, cv ->
                        ContractInfoZipPersonResponse(ck, cv)
                    })
                }.enqueue(this) {
                    method(it)
                }
    }

    private fun initDefaultFragment() {
        loadRootFragment(R.id.frameLayout, RenewalContractFragment.newInstance(bundleOf("contractInfoZipPersonResponse" to contractInfoZipPersonResponse,
                "isOwner" to isOwner,
                "actionType" to ContractActionEnum.ACTION_RENEW)))
    }

    /**
     * Runs on the main thread; delivery depends on the register call in onCreate and the
     * unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(activityEvent: ActivityEvent) = when (activityEvent.message) {
        EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
            onContractFinished(getValues(activityEvent))
        }
        EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_CONTRACT -> {
            getPreview(activityEvent)
        }
        EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
            // The payload is merged into the shared map, but the edits below go to a copy, so
            // preLivingCost is removed only for the bill preview.
            value.putAll(getValues(activityEvent))
            val ivs = hashMapOf<String, Any>()
            ivs.putAll(value)
            ivs.remove("preLivingCost")
            ivs["parentId"] = contractInfoResponse?.contractId ?: 0
            ivs["tagId"] = 5
            MapRemoveNullUtil.removeNullValue(ivs)
            startActivity(intentFor<PreViewBillActivity>("values" to ivs))
        }
        else -> {
        }
    }

    private fun onContractFinished(eventValue: HashMap<String, Any>) {
        loading {
            value.putAll(eventValue)
            (value["preing"] as Int?)?.apply {
                isNewEleContract = this == 1
            }
            value["yearType"] = 1
            // Runs before the renewal request, which is built from the same map.
            ImageManager.uploadFormImage("contractImages", "contract_photo", value, 2)
            val id = contractInfoResponse?.id ?: 0
            // The renewal result goes straight to submitSucceed inside the loading block. If the
            // contract never loaded, the id sent is 0.
            submitSucceed(Net.jsonRetrofit.create(ContractService::class.java)
                    .renewal(id, value))


        }
    }

    private fun getPreview(activityEvent: ActivityEvent) {
        value.putAll(getValues(activityEvent))
        // Unlike the bill preview, these keys are written into the shared map itself, so they
        // remain for later submissions.
        value["parentId"] = contractInfoResponse?.contractId ?: 0
        value["tagId"] = 5
        MapRemoveNullUtil.removeNullValue(value)
        Net.rxRetrofit.create(ContractService::class.java).previewContract(value).enqueue(this, false) {
            doNextStepAfterPreviewSuccess(it)
        }
    }

    private fun doNextStepAfterPreviewSuccess(bean: KVResponse) {
        startActivity<WebActivity>("title" to "合同预览", "web" to bean.v)
    }

    private fun submitSucceed(res: RenewalContractResponse) {

        // A fmCheck of 1 shows a confirmation dialog; any other value sends the user to the
        // sign-code page.
        if (res.fmCheck == 1) {
            val service = UserManager.getPreference()
            val isAlertAudit = service?.contractCheck?.fm == 1

            // For a new contract of this kind, the message depends on whether the user's
            // contractCheck.fm preference is 1. Otherwise a fixed billing message is shown.
            val text = if (isNewEleContract) if (isAlertAudit) "已向租客发送签约邀请，请等待管理员审批合同。" else "已向租客发送签约邀请。" else "系统已经创建相应的收款提醒及待定款项账单。"
            // The dialog cannot be cancelled, so its confirm callback is the only way out: it
            // opens the contract detail page and then closes.
            TipDialog(this@RenewalContractActivity).cancelable(false).showTip("合同续租成功", text) {
                openFlutter(FlutterRoute.ContractDetailPage(res.id, 0))
                close()
            }
        } else {
            //跳转二维码页面
            val intent = Intent(context, MainActivity::class.java)
            // Together these flags bring the existing MainActivity to the front and clear the
            // activities above it, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)

            // isAuth is true only when the sendMsg entry collected from the fragment equals 1.
            val isAuth = (value["sendMsg"] as Int) == 1
            openFlutter(FlutterRoute.ContractSignCodePage(res.id, isAuth, false))
        }
    }

    private fun close() {
        finish()
        // Tells the Flutter side to close its contract detail page after this activity finishes.
        notifyFlutter(NotificationKey.CloseContractDetail)
    }


    private fun getValues(activityEvent: ActivityEvent): HashMap<String, Any> {

        @Suppress("UNCHECKED_CAST")
        val any = activityEvent.`object`
        // The payload is used only if it is a map whose keys are all strings and whose values are
        // all non-null. A map with a single null value is dropped entirely, leaving only the
        // fields added below.
        var ev = ((any as? Map<*, *>)?.takeIf {
            it.keys.all { key -> key is String }
                    && it.values.all { v -> v != null }
        } as? Map<String, Any>)

        val mI = hashMapOf<String, Any>()
        ev?.apply {
            mI.putAll(this)
        }

        // These identifiers overwrite any same-named keys from the payload.
        contractInfoResponse?.apply {
            mI["contractId"] = id
            mI["flId"] = flId
            mI["flatmateId"] = flatmateId
            mI["bizType"] = bizType
            mI["houseId"] = houseId
            mI["roomId"] = roomId
        }
        mI["constate"] = 1
        // Owner contracts use 5 and all others use 1, matching the billType check in onCreate.
        mI["billType"] = if (isOwner) 5 else 1
        return mI
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
