/*
 * Shows six sound-notification switches, each tied to one message templateId, and keeps them in
 * step with the server. On creation it loads the current states through getMsgSoundState and sets
 * every switch from them. Only after that load finishes does it subscribe one change stream per
 * switch, which sends each settled state back through modifyMsgSoundState. A status of 1 reads as
 * on, and a switch turned off is written back as status 2.
 */
package com.brarato.modules.message.ui.activity

import android.os.Bundle

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.rxbinding.RxToggleButton
import com.brarato.modules.message.data.api.MessageApi
import com.brarato.ui.widget.CustomItemSwitch

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody

/**
 * 声音通知
 */
class MessageSwitchActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("声音通知")
        // Only the load starts here; the change listeners are attached later, from this load's
        // completion callback.
        getSoundState()
    }

    private fun getSoundState() {
        loading {
            val api = Net.rxRetrofit.create(MessageApi::class.java)
            val list = api.getMsgSoundState()
            // Each switch takes the status of the first entry with its templateId. If the list has
            // no such entry, the state is null and the switch is set off, as it is for any status
            // other than 1.
            val moneyState = list.firstOrNull { it.templateId == 29 }?.status
            val cleanState = list.firstOrNull { it.templateId == 62 }?.status
            val repairState = list.firstOrNull { it.templateId == 61 }?.status
            val complaintState = list.firstOrNull { it.templateId == 63 }?.status
            val lookHouseState = list.firstOrNull { it.templateId == 32 }?.status
            val yfxReserveState = list.firstOrNull { it.templateId == 106 }?.status
            val csMoney = findViewById<CustomItemSwitch>(R.id.customSwitchMoney)
            val csClean = findViewById<CustomItemSwitch>(R.id.customSwitchClean)
            val csRepair = findViewById<CustomItemSwitch>(R.id.customSwitchRepair)
            val csComplaint = findViewById<CustomItemSwitch>(R.id.customSwitchComplaint)
            val csLookHouse = findViewById<CustomItemSwitch>(R.id.customSwitchLookHouse)
            val csYfxReserve = findViewById<CustomItemSwitch>(R.id.customSwitchYfxReserve)
            csMoney.setToggleOn(moneyState == 1)
            csClean.setToggleOn(cleanState == 1)
            csRepair.setToggleOn(repairState == 1)
            csComplaint.setToggleOn(complaintState == 1)
            csLookHouse.setToggleOn(lookHouseState == 1)
            csYfxReserve.setToggleOn(yfxReserveState == 1)
        }.invokeOnCompletion {
            initView()
        }
    }

    private fun initView() {
        val csMoney = findViewById<CustomItemSwitch>(R.id.customSwitchMoney)
        // debounce passes only the last state once the switch has stayed still for 1500 ms, so
        // toggling on, off, on within one second sends a single request with status 1. The true
        // argument makes flatMap hold back a failed request's error instead of ending the stream,
        // so later toggles are still sent.
        RxToggleButton.checkedChange(csMoney.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(29, it)
            }, true).enqueue(this, false) {}


        val csClean = findViewById<CustomItemSwitch>(R.id.customSwitchClean)
        RxToggleButton.checkedChange(csClean.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(62, it)
            }, true).enqueue(this, false) {}


        val csRepair = findViewById<CustomItemSwitch>(R.id.customSwitchRepair)
        RxToggleButton.checkedChange(csRepair.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(61, it)
            }, true).enqueue(this, false) {}


        val csComplaint = findViewById<CustomItemSwitch>(R.id.customSwitchComplaint)
        RxToggleButton.checkedChange(csComplaint.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(63, it)
            }, true).enqueue(this, false) {}


        val csLookHouse = findViewById<CustomItemSwitch>(R.id.customSwitchLookHouse)
        RxToggleButton.checkedChange(csLookHouse.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(32, it)
            }, true).enqueue(this, false) {}


        val csYfxReserve = findViewById<CustomItemSwitch>(R.id.customSwitchYfxReserve)
        RxToggleButton.checkedChange(csYfxReserve.toggleBtn).debounce(1500, TimeUnit.MILLISECONDS)
            .flatMap({
                modifyMsgSoundStateObservable(106, it)
            }, true).enqueue(this, false) {}

    }

    /**
     * Builds the PUT body {"templateId": id, "status": 1 or 2}; for example, unchecking the clean
     * switch sends templateId 62 with status 2.
     */
    private fun modifyMsgSoundStateObservable(templateId: Int, isCheck: Boolean): Observable<ResponseBody> =
        Net.rxRetrofit.create(MessageApi::class.java).modifyMsgSoundState(mutableMapOf<String, Any>().apply {
            put("templateId", templateId)
            put("status", if (isCheck) 1 else 2)
        })


    /**
     * Layout for this screen, which must contain every CustomItemSwitch id looked up above.
     */
    override fun buildView(): Int = R.layout.activity_message_switch

}
