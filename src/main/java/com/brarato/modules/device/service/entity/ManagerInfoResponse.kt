package com.brarato.modules.device.service.entity

/**
 * A work order: a cleaning, a repair or a viewing appointment. [status] 1 new, 4 in progress,
 * 6 paused, 2 or 5 closed; the urgency is [priority] (cleaning), [repairState] or [viewState]
 * (1, 5 or 10). [imageList] holds the images as the server gives them (URL or JSON).
 */
class ManagerInfoResponse(
    var id: Int = 0,
    var addressFull: String? = null,
    var applyName: String? = null,
    var applyPhone: String? = null,
    var remark: String? = null,
    var trackUserId: Int = 0,
    var trackUserName: String? = null,
    var status: Int = 0,
    var priority: Int = 0,
    var repairState: Int = 0,
    var viewState: Int = 0,
    var orderDate: String? = null,
    var orderTime: String? = null,
    var visitTime: String? = null,
    var createTimeStr: String? = null,
    var cleanTypeName: String? = null,
    var repairAreaName: String? = null,
    var repairTypeName: String? = null,
    var repairItemName: String? = null,
    var imageList: List<String>? = null
)

/** A follow-up record of a work order. */
class ManagerRecorder(
    var trackDateFormat: String = "",
    var trackUserName: String = "",
    var comment: String = ""
)
