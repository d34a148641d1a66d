package com.brarato.modules.promotion.data.response

/**
 * A house of the promotion lists. [commissionValue] is a percentage (null or 0 is negotiable);
 * each channel state is 2 while listing and 4 while delisting. [isCheck] is the row's selection.
 */
data class PromotionOnlineOfflineRep(
    var addressFull: String? = null,
    var houseInfoStr: String? = null,
    var thumbnail: String? = null,
    var houseStatus: Int = 0,
    var vacantDays: Int = 0,
    var commissionValue: Float? = null,
    var failedReason: String? = null,
    var uncompletedItem: String? = null,
    var xianyuState: Int = 0,
    var lianjiaState: Int = 0,
    var jingdongState: Int = 0,
    var tappState: Int = 0,
    var tappAgentState: Int = 0,
    var isCheck: Boolean = false
)
