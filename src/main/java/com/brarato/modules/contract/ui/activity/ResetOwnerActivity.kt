/*
 * Runs the owner-side contract reset: it loads the contract's info and person data together, shows
 * a reset form fragment built from them, then gathers the form's values from EventBus events into
 * one shared map and submits it. A finished contract form either submits right away or, when
 * paidType is 3, first opens a bill fragment; that fragment's finished event adds its values and
 * submits after a short delay. Submission passes the map to three image uploads, then to book,
 * then shows a success dialog that returns to the home page. The activity registers with EventBus
 * in onCreate and unregisters in onDestroy.
 */
package com.brarato.modules.contract.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.getInt
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.ui.fragment.create.PaidByBillFragment
import com.brarato.modules.contract.ui.fragment.reset.ResetContractFragment
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseFragmentActivity
import com.brarato.utils.MapRemoveNullUtil

import faraday.popToHomePage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.intentFor

class ResetOwnerActivity : BaseFragmentActivity() {

    private lateinit var resetOwnerFragment: ResetContractFragment
    /**
     * Both responses stay null until the zipped request delivers, so getValues adds no contract
     * ids for events that arrive earlier.
     */
    private var contractInfoZipPersonResponse: ContractInfoZipPersonResponse? = null
    private var contractInfoResponse: ContractInfoResponse? = null

    /**
     * Shared by every event handler and never cleared, so later events overwrite earlier keys and
     * earlier keys carry through to submission.
     */
    private val values = HashMap<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        // If the intent has no contractId extra, 0 is requested.
        contractWithPersonalInfo(intent.getInt("contractId", 0)) {
            contractInfoZipPersonResponse = it
            contractInfoResponse = it.contractInfoResponse
            initDefaultFragment()
        }
    }

    /**
     * zip emits only after contractInfo and contractPerson have each emitted, pairing them into
     * one ContractInfoZipPersonResponse that is handed to method.
     */
    private fun contractWithPersonalInfo(contractId: Int, method: (ContractInfoZipPersonResponse) -> Unit) {
        val observable = Net.rxRetrofit.create(ContractService::class.java).run {
            Observable.zip(
                    contractInfo(contractId),
                    contractPerson(contractId),
                    BiFunction<ContractInfoResponse, ContractPersonResponse, ContractInfoZipPersonResponse> { t1, t2 ->
                        ContractInfoZipPersonResponse(t1, t2)
                    }
            )
        }

        observable.enqueue(this) {
            method(it)
        }
    }

    private fun initDefaultFragment() {
        // resetOwnerFragment is assigned only here, so onActivityResult can forward results only
        // after the zipped request has delivered.
        resetOwnerFragment = ResetContractFragment()

        val bundle = bundleOf("contractInfoZipPersonResponse" to contractInfoZipPersonResponse)
        bundle.putBoolean("isOwner", true)
        bundle.putSerializable("actionType", ContractActionEnum.ACTION_RESET)

        loadRootFragment(R.id.frameLayout, resetOwnerFragment.also { it.arguments = bundle })
    }

    override fun buildView(): Int {
        return R.layout.activity_frame_layout
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ActivityEvent) {
        when (event.message) {
            EventBusEnum.EVENTBUS_CONTRACT_FINISHED -> {
                //合同信息填写完毕
                dealPaidByBill(event)
            }
            EventBusEnum.EVENTBUS_PAID_BY_BILL_FINISHED -> {
                val obj: Any = event.`object`
                // only maps with String keys and non-null values are taken over
                val map = if (obj is Map<*, *> && obj.keys.all { it is String } && obj.values.all { it is Any }) {
                    obj as Map<String, Any>
                } else {
                    null
                }
                map?.let {
                    values.putAll(it)
                }
                // Waits 500 ms on the main thread before submitting; bindToLifecycle drops the
                // wait if the activity's lifecycle ends first.
                delay(500) {
                    resetContract()
                }
            }
            EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL -> {
                // The preview merges into the shared map and strips nulls from it, so these values
                // remain for a later submission.
                values.putAll(getValues(event))
                MapRemoveNullUtil.removeNullValue(values)
                startActivity(intentFor<PreViewBillActivity>("values" to values))
            }
            else -> {}
        }
    }

    /**
     * timer emits once after l milliseconds, and method receives that emitted value; errors are
     * only printed.
     */
    private fun <T : LifecycleProvider<*>> T.delay(l: Long, method: (Long) -> Unit) {
        Observable.timer(l, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(Consumer {
                    method(it)
                }, Consumer<Throwable> {
                    it.printStackTrace()
                })
    }

    private fun dealPaidByBill(event: ActivityEvent) {
        values.putAll(getValues(event))
        // Example: paidType 3 opens PaidByBillFragment with a copy of values minus preLivingCost,
        // leaving the shared map whole; any other paidType, or none, submits directly.
        if (values.containsKey("paidType") && (values["paidType"] as Int) == 3) {
            val map: HashMap<String, Any?> = HashMap()
            map.putAll(values)
            map.remove("preLivingCost")
            MapRemoveNullUtil.removeNullValue(map)
            start(PaidByBillFragment.newInstance(bundleOf("values" to map)))
        } else {
            //其他全部提交保存合同
            resetContract()
        }
    }

    private fun resetContract() {
        // Steps run in order inside loading: three image uploads on the shared map, then book with
        // that map, then the success dialog.
        loading {
            ImageManager.uploadFormImage("contractImages", "contract_photo", values, 2)
            ImageManager.uploadFormImage("certifsImages", "certifs_photo", values, 2)
            ImageManager.uploadFormImage("proofImages", "bill_proof", values, 2)

            Net.jsonRetrofit.create(ContractService::class.java).run {
                book(values)
            }
            submitSucceed()
        }
    }

    private fun getValues(event: ActivityEvent): HashMap<String, Any> {
        val obj: Any = event.`object`
        // only maps with String keys and non-null values are taken over
        val source = if (obj is Map<*, *> && obj.keys.all { it is String } && obj.values.all { it is Any }) {
            obj as Map<String, Any>
        } else {
            null
        }
        val map: HashMap<String, Any> = HashMap()
        source?.let {
            map.putAll(it)
        }

        // Contract fields are written after the event's values, so they replace any same-named
        // keys the event sent.
        contractInfoResponse?.apply {
            map["contractId"] = id
            map["bizType"] = bizType
            map["houseId"] = houseId
            map["roomId"] = roomId
        }

        // These four fixed flags are set last and always override event values of the same names.
        map["constate"] = 1
        map["billType"] = 5
        map["reseting"] = 1
        map["yearType"] = 1
        return map
    }

    private fun submitSucceed() {
        TipDialog(this).showTip("重置成功", "合同已重置成功，已创建相应付款提醒。") {
            popToHomePage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the fragment's form; if form is null nothing is forwarded.
        resetOwnerFragment.form?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus stops delivering to this activity.
        EventBus.getDefault().unregister(this)
    }
}
