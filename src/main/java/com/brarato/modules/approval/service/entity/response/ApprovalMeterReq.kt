package com.brarato.modules.approval.service.entity.response

/** A reading sent for approval, with the due date its bill gets. */
data class ApprovalMeterReq(val id: Int, val deadLine: String?, val description: String?, val payment: Float)
