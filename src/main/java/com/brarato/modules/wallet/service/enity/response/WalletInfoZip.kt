package com.brarato.modules.wallet.service.enity.response

/** The wallet balances together with the recent daily incomes. */
data class WalletInfoZip(
    val walletProceedsInfo: WalletProceedsInfo,
    val incomeList: List<Float>
)
