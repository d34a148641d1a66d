package com.brarato.modules.device.service.present.view

import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import java.util.Date

/** A work order's detail screen, updated as its parts load or change. */
interface WorkOrderDetailView {
    fun updateInfo(data: ManagerInfoResponse)
    fun updateAssign(assign: Int)
    fun updateVisitTime(date: Date)
    fun updateState(state: Int)
    fun updateStatus(status: Int)
    fun updateRecorders(recorders: MutableList<ManagerRecorder>)
}
