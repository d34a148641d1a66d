package com.brarato.service.entity.response

/**
 * A bill that is due. [noticePeriod] is the number of days left (negative when overdue);
 * [checkShow] is a local flag that shows the selection box.
 */
data class NoticeResponse(
    var id: Int = 0,
    var paymentId: Int = 0,
    var billType: Int = 0,
    var typeName: String? = null,
    var firstName: String? = null,
    var address: String? = null,
    var amount: Double = 0.0,
    var noticeDate: String? = null,
    var noticeDayStr: String? = null,
    var noticePeriod: Int = 0,
    var enclosure: String? = null,
    var remark: String? = null,
    var splitStatus: Int = 0,
    var checkShow: Boolean = false
) {
    val isCheckShow: Boolean
        get() = checkShow
}
