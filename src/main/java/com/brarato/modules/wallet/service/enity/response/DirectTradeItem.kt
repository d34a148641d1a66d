package com.brarato.modules.wallet.service.enity.response

import java.io.Serializable

/**
 * A payment received through the direct channel. [tradeItemType] 1 is a rent bill, otherwise a
 * meter top-up; [confirmState] 1 means not yet confirmed.
 */
data class DirectTradeItem(
    var id: Int = 0,
    var tradeItemType: Int = 0,
    var firstName: String? = null,
    var addressFull: String? = null,
    var orderAmount: Double = 0.0,
    var fee: Double = 0.0,
    var receiveAmount: Double = 0.0,
    var payTimeStr: String? = null,
    var paySubChannelStr: String? = null,
    var settlementTimeStr: String? = null,
    var statusStr: String? = null,
    var confirmState: Int = 0,
    var confirmStateStr: String? = null
) : Serializable
