/*
 * Every request goes through a DeviceService from Net.createRx. On success, the view gets a notify
 * call for the kind of device that was touched. Taps and dialogs need the context, so with a null
 * context they do nothing, while opening a lock or reading a meter still works.
 */
package com.brarato.modules.meter.service.presenter

import android.content.Context
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.enumpackage.DeviceTypeEnum
import com.brarato.ext.formatNum
import com.brarato.modules.meter.service.api.DeviceService
import com.brarato.modules.meter.service.entity.DeviceListResponse.DataBean.ChildListBean
import com.brarato.modules.meter.service.presenter.view.DeviceListView
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity
import com.trello.rxlifecycle3.LifecycleProvider
import org.jetbrains.anko.startActivity

/**
 * The actions on a device of the list: a lock opens its authorizations (tap) or its door (first
 * menu); a meter shows its state (tap), is cut off or supplied again (first menu, after a
 * confirmation) or read (second menu).
 */
class DeviceListPresenter(private val context: Context?, private val mView: DeviceListView, provider: LifecycleProvider<*>) :
    BasePresenter<DeviceListView>(provider) {

    private val service get() = Net.createRx<DeviceService>()

    fun onItemContentClick(bean: ChildListBean, type: DeviceTypeEnum?) {
        val context = context ?: return
        // A null type does nothing. Any type other than a lock shows a tip with the address as its
        // title and the number, online state and reading as its text. For example, a null
        // sequenceId, onoffline 2 and a null readScale give 编号：--, 状态：离线, 读数：--.
        when (type) {
            null -> Unit
            DeviceTypeEnum.DEVICE_TYPE_LOCK -> context.startActivity<LockAuthorizeListActivity>(
                "sequenceId" to bean.sequenceId, "lockId" to bean.id, "address" to bean.address
            )
            else -> TipDialog(context).showTip(
                bean.address ?: "",
                "编号：${bean.sequenceId ?: "--"}\n状态：${if (bean.onoffline == 1) "在线" else "离线"}\n" +
                    "读数：${bean.readScale?.formatNum() ?: "--"}"
            )
        }
    }

    fun onItemRightMenuClick(bean: ChildListBean, type: DeviceTypeEnum?, isRightMenuFirst: Boolean) {
        when (type) {
            null -> Unit
            // For a lock, the second menu does what a tap does and opens its authorizations.
            DeviceTypeEnum.DEVICE_TYPE_LOCK ->
                if (isRightMenuFirst) service.openLock(bean.id).enqueue(provider) {
                    showMsg("开门指令已发送")
                    mView.notifyLockItemSuccess()
                } else onItemContentClick(bean, type)
            DeviceTypeEnum.DEVICE_TYPE_ELECTRIC -> meterAction(bean, "ele-meters", isRightMenuFirst, "电") { mView.notifyEleItemSuccess() }
            // Cold and hot water both use the 水 wording and notifyWaterItemSuccess, and only the
            // path kind differs.
            DeviceTypeEnum.DEVICE_TYPE_WATER -> meterAction(bean, "water-meters", isRightMenuFirst, "水") { mView.notifyWaterItemSuccess() }
            DeviceTypeEnum.DEVICE_TYPE_HOT_WATER -> meterAction(bean, "hot-water-meters", isRightMenuFirst, "水") { mView.notifyWaterItemSuccess() }
        }
    }

    /**
     * isSwitch is the caller's isRightMenuFirst. When it is false the meter is read at once with
     * no confirmation. When it is true the user is asked first and tripState is then flipped.
     */
    private fun meterAction(bean: ChildListBean, kind: String, isSwitch: Boolean, supply: String, done: () -> Unit) {
        if (!isSwitch) {
            service.readMeter(kind, bean.id).enqueue(provider) { done() }
            return
        }
        // Only tripState 1 counts as supplying, and any other value, 0 included, offers supplying
        // again with tripState 1. For example, an electric meter at tripState 1 offers 断电 and
        // sends tripState 2.
        val cut = bean.tripState == 1
        val action = if (cut) "断$supply" else "通$supply"
        val context = context ?: return
        TipDialog(context).show("确定${action}吗？") {
            // The switch request is sent only from the dialog's callback, never before the dialog
            // is shown.
            service.switchMeter(kind, bean.id, mapOf("tripState" to if (cut) 2 else 1)).enqueue(provider) {
                showMsg("${action}成功")
                done()
            }
        }
    }
}
