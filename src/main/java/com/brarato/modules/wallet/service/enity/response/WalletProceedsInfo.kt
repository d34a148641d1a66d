package com.brarato.modules.wallet.service.enity.response

/** Balances of the wallet. */
data class WalletProceedsInfo(
    var balance: Double = 0.0,
    var withdrawable: Double = 0.0,
    var frozen: Double = 0.0,
    var todayIncome: Double = 0.0,
    var totalIncome: Double = 0.0,
    var hasPayCode: Boolean = false
)
