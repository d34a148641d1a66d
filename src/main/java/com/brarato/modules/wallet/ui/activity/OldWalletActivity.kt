/*
 * Shows an older wallet screen with up to two tabs: a direct-reconciliation tab and a wallet tab.
 * onCreate calls initData, which fetches company info inside loading and may change the three
 * visibility flags; only after that does initView build the tab titles, the title bar and both
 * fragments. Tab taps on the custom center title are mapped back to a fragment by label text.
 * switchFragment then hides the current fragment and shows the chosen one.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.TitleBar
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.modules.house.share.ui.widget.setCustomCenterTitle
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.modules.wallet.ui.fragment.OldDirectTradeFragment
import com.brarato.modules.wallet.ui.fragment.OldWalletFragment
import faraday.bridge.FlutterRoute
import faraday.openFlutter
import kotlinx.android.synthetic.main.activity_old_wallet.*

/**
 * desc ：旧版钱包功能（直连对账、钱包）
 */
class OldWalletActivity : BaseActivity() {

    //是否显示直连对账模块
    private var showTradeRecord = true
    //是否显示钱包模块
    private var showWallet = true
    //是否显示升级新钱包出入口
    private var showNewVersion = false
    // Tab labels in display order; the tab index passed to the center-title callback indexes into
    // this list.
    private var titles: MutableList<String> = ArrayList()
    private var currentFragment: Fragment? = null
    // Assigned only in initView after the company info request returns; reading either one earlier
    // throws UninitializedPropertyAccessException.
    private lateinit var walletFragment: OldWalletFragment
    private lateinit var directTradeFragment: OldDirectTradeFragment

    override fun buildView() = R.layout.activity_old_wallet


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    private fun initData() {
        loading {
            val userService = Net.jsonRetrofit.create(UserService::class.java)
            val companyInfo = userService.companyInfo()
            // Only plans 14 and 18 take their tab flags from the company info. Any other plan
            // keeps both tabs and hides the upgrade action. Example: plan 18 with isUsedZT false
            // and isUsedMXB true gives a single tab labelled 旧版钱包.
            if (companyInfo.settlePlan == 14 || companyInfo.settlePlan == 18) {
                showTradeRecord = companyInfo.isUsedZT
                showWallet = companyInfo.isUsedMXB
                //当为14、18 时，需要显示切至新版钱包升级按钮
                showNewVersion = companyInfo.settlePlan == 14 || companyInfo.settlePlan == 18
            }
            // Runs inside the loading block, so the view is built only once the company info has
            // arrived.
            initView()
        }
    }

    private fun initView() {
        if (showTradeRecord) {
            titles.add("直连对账")
        }

        if (showWallet) {
            titles.add(if (showNewVersion)  "旧版钱包" else "我的钱包")
        }

        initTitleBar()
        walletFragment = OldWalletFragment()
        directTradeFragment = OldDirectTradeFragment()
        // The first label decides the initial fragment. If both flags are false, titles is empty
        // and no fragment is ever shown.
        titles.firstOrNull()?.let { switchFragment(if (it == "直连对账") directTradeFragment else walletFragment) }
    }

    private val textAction: TitleBar.TextAction =
        object : TitleBar.TextAction("切至新版") {
            override fun performAction(view: View) {
                if (!showNewVersion) {
                    TipDialog(this@OldWalletActivity).showTip(
                        "请前往网页端开户", "新版钱包开户成功后，将暂停原有收款功能，后续在线收款均进入“新款钱包”",
                        "我知道了"
                    )
                } else {
                    openFlutter(FlutterRoute.WalletHomePage)
                    // overridePendingTransition is called right after finish so the closing
                    // transition uses these animations.
                    finish()
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right)
                }
            }
        }

    private fun initTitleBar() {
        titleBar.setLeftImageResource(R.drawable.icon_black_back)
        titleBar.setLeftClickListener(View.OnClickListener { onBackPressed() })
        if (showNewVersion) {
            titleBar.addAction(textAction)
            (titleBar.getViewByAction(textAction) as TextView).run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(ThemeCache.primary)
                setPadding(0, 0, 10.dp, 0)
            }
        }

        titleBar.setCustomCenterTitle(
            setCustomCenterTitle(context, titles.toList(), {
                // The label text picks the fragment, so these strings must match the ones added in
                // initView.
                val fragment = if (titles[it] == "直连对账") directTradeFragment else walletFragment
                switchFragment(fragment)
            }, 16f)
        )
    }

    private fun switchFragment(fragment: Fragment) {
        // Identity check: tapping the tab already shown runs no transaction.
        if (currentFragment === fragment)
            return
        val ft = supportFragmentManager.beginTransaction()
        // Each fragment is added once and afterwards only hidden or shown, so it keeps its view
        // and state across tab switches.
        if (!fragment.isAdded) {
            ft.add(R.id.frameLayout, fragment)
        }
        currentFragment?.run { ft.hide(this) }
        ft.show(fragment)
        currentFragment = fragment
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // for example when the load finishes late; such a switch may not survive a restore.
        ft.commitAllowingStateLoss()
    }
}
