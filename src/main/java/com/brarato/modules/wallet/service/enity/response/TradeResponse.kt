package com.brarato.modules.wallet.service.enity.response

import java.io.Serializable

/** A wallet trade; [tradeType] 1 is an income with a detail page. */
data class TradeResponse(
    var id: Int = 0,
    var tradeType: Int = 0,
    var tradeTypeStr: String? = null,
    var amount: Double = 0.0,
    var fee: Double = 0.0,
    var status: Int = 0,
    var statusStr: String? = null,
    var firstName: String? = null,
    var addressFull: String? = null,
    var remark: String? = null,
    var createTime: String? = null
) : Serializable
