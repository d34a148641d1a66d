/*
 * Shows the wallet balances and income figures, and leads to the withdrawal, trade record and pay
 * password screens. On each resume the presenter is asked for the wallet info and answers through
 * showWalletInfo. That method fills the views and records whether a pay password exists. The click
 * handlers read that flag only when clicked, so before the first answer it is false and withdrawal
 * leads to the pay password screen.
 */
package com.brarato.modules.wallet.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.modules.wallet.service.enity.response.WalletInfoZip
import com.brarato.modules.wallet.service.presenter.WalletPresenter
import com.brarato.modules.wallet.service.presenter.view.WalletView
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity
import com.brarato.modules.wallet.ui.activity.TradeRecorderActivity
import com.brarato.modules.wallet.ui.activity.WithdrawCashActivity
import com.brarato.ui.base.BaseMyFragment
import org.jetbrains.anko.startActivity

/**
 * 我的钱包 (old version): the balances and recent income, with withdrawal, the trade records and
 * the pay password. Withdrawing first asks to set a pay password when the wallet has none.
 */
class OldWalletFragment : BaseMyFragment<WalletView, WalletPresenter>(), WalletView {

    private var hasPayCode = false

    override fun buildView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_old_wallet, container, false)

    override fun createPresenter() = WalletPresenter(this, this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The balance block takes the theme's primary colour.
        view.findViewById<View>(R.id.ll_balance).setBackgroundColor(ThemeCache.primary)
        view.findViewById<View>(R.id.tv_withdraw).setOnClickListener {
            // Without a pay password this passes false, the same value the pay password button
            // passes in that state.
            if (hasPayCode) fragmentContext.startActivity<WithdrawCashActivity>()
            else ModifyPayPwdActivity.actionStart(fragmentContext, false)
        }
        view.findViewById<View>(R.id.tv_trade_record).setOnClickListener {
            fragmentContext.startActivity<TradeRecorderActivity>()
        }
        view.findViewById<View>(R.id.tv_pay_pwd).setOnClickListener {
            ModifyPayPwdActivity.actionStart(fragmentContext, hasPayCode)
        }
    }

    // Loaded on every return, so a withdrawal or a new pay password shows at once.
    override fun onResume() {
        super.onResume()
        mPresenter?.getInfo()
    }

    override fun showWalletInfo(info: WalletInfoZip) {
        val proceeds = info.walletProceedsInfo
        hasPayCode = proceeds.hasPayCode
        // The flag is stored before this check, so even when the view is already gone the next
        // click uses the fresh value.
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_balance).text = proceeds.balance.toString()
        view.findViewById<TextView>(R.id.tv_withdrawable).text = "可提现 ${proceeds.withdrawable}元"
        view.findViewById<TextView>(R.id.tv_frozen).text = "冻结中 ${proceeds.frozen}元"
        view.findViewById<TextView>(R.id.tv_today_income).text = "今日收入 ${proceeds.todayIncome}元"
        view.findViewById<TextView>(R.id.tv_total_income).text = "累计收入 ${proceeds.totalIncome}元"
        // The day count is the number of entries and the amount is their sum: entries 10, 20 and
        // 30 give 近3日 with a sum of 60. An empty list gives 近0日 and a sum of zero.
        view.findViewById<TextView>(R.id.tv_recent_income).text = "近${info.incomeList.size}日收入 ${info.incomeList.sum()}元"
        // The label is chosen by the same flag that the click handler passes on.
        view.findViewById<TextView>(R.id.tv_pay_pwd).text = if (hasPayCode) "修改支付密码" else "设置支付密码"
    }
}
