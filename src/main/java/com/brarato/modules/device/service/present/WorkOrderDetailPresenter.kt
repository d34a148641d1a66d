package com.brarato.modules.device.service.present

import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.utils.ext.showError
import com.brarato.ext.format
import com.brarato.modules.device.service.api.WorkOrderService
import com.brarato.modules.device.service.present.view.WorkOrderDetailView
import com.trello.rxlifecycle3.LifecycleProvider
import java.util.Date

/**
 * Loads and changes one work order of [type]: 0 a cleaning, 1 a repair, 2 a viewing. Each change
 * is sent, then shown on the screen.
 */
class WorkOrderDetailPresenter(type: Int, private val mView: WorkOrderDetailView, provider: LifecycleProvider<*>) :
    BasePresenter<WorkOrderDetailView>(provider) {

    private val kind = kindOf(type)
    private val service get() = Net.createRx<WorkOrderService>()

    fun getInfo(id: Int) {
        service.info(kind, id).enqueue(provider) { mView.updateInfo(it) }
    }

    fun getActionRecorder(id: Int) {
        service.records(kind, id).enqueue(provider, false) { mView.updateRecorders(it.toMutableList()) }
    }

    fun changeTrackUser(id: Int, employeeId: Int) = update(id, "trackUserId", employeeId) { mView.updateAssign(employeeId) }

    fun changeVisitTime(id: Int, date: Date) =
        update(id, "visitTime", date.format("yyyy-MM-dd HH:mm:ss")) { mView.updateVisitTime(date) }

    fun changeState(id: Int, state: Int) = update(id, "state", state) { mView.updateState(state) }

    fun changeStatus(id: Int, status: Int) = update(id, "status", status) { mView.updateStatus(status) }

    /** An empty record is refused; a saved one reloads the records. */
    fun addRecorder(id: Int, comment: String) {
        if (comment.isBlank()) {
            showError("请输入跟进内容")
            return
        }
        service.addRecord(kind, id, mapOf("comment" to comment)).enqueue(provider) { getActionRecorder(id) }
    }

    private fun update(id: Int, key: String, value: Any, done: () -> Unit) {
        service.update(kind, id, mapOf(key to value)).enqueue(provider) { done() }
    }

    companion object {
        fun kindOf(type: Int) = when (type) {
            0 -> "cleans"
            1 -> "repairs"
            else -> "view-orders"
        }
    }
}
