/*
 * Loads the wallet screen's data by sending two WalletService requests, proceeds info and the
 * income list, and combining their results. The proceeds info and the income list are paired into
 * one WalletInfoZip, which is handed to the view once both requests have emitted.
 */
package com.brarato.modules.wallet.service.presenter

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.WalletInfoZip
import com.brarato.modules.wallet.service.enity.response.WalletProceedsInfo
import com.brarato.modules.wallet.service.presenter.view.WalletView
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class WalletPresenter(private val mView: WalletView, provider: LifecycleProvider<*>) : BasePresenter<WalletView>(provider) {

    fun getInfo() {
        val observable = Net.rxRetrofit.create(WalletService::class.java).proceedsInfo()
        val historyObservable = Net.rxRetrofit.create(WalletService::class.java).proceedsIncome()
        // zip waits for one item from each source before building the pair. If either request
        // errors, the combined stream errors and showWalletInfo receives nothing.
        val zip = Observable.zip(observable, historyObservable, BiFunction<WalletProceedsInfo, List<Float>, WalletInfoZip> { walletProceedsInfo, incomeList ->
            WalletInfoZip(walletProceedsInfo, incomeList)
        })
        zip.enqueue(provider, { info -> mView.showWalletInfo(info) })
    }
}
