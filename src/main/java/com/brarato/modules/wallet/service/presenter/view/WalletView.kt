package com.brarato.modules.wallet.service.presenter.view

import com.brarato.modules.wallet.service.enity.response.WalletInfoZip

/** Shows the wallet balances and recent incomes. */
interface WalletView {
    fun showWalletInfo(info: WalletInfoZip)
}
