package com.brarato.modules.approval.service.entity.response

/**
 * A meter reading that becomes a bill once approved: [type] 1 cold water, 2 electricity, 3 gas,
 * else hot water; [billStatus] 2 waits for approval; [inteligentFlag] 1 for a smart meter.
 */
class ApprovalMeter {
    var id = 0
    var type = 0
    var billStatus = 0
    var inteligentFlag = 0
    var addressFull: String? = null
    var preDate: String? = null
    var preScale = 0.0
    var currDate: String? = null
    var currScale = 0.0
    var deadLine: String? = null
    var description: String? = null
    var payment = 0f
}
