package com.brarato.modules.approval.service.entity.response

/** A move-out settlement waiting for or given approval: [unrentStatus] 1 pending, 2 approved, 4 rejected. */
class SettleApproveListResponse {
    var unrentId = 0
    var unrentStatus = 0
    var unrentStatusName: String? = null
    var address: String? = null
    var rentCycle: String? = null
    var payment: String? = null
    var unrentEmployee: String? = null
    var approvalRemark: String? = null
}
