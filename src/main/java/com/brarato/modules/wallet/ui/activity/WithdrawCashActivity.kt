/*
 * Loads the proceeds info to show and remember the withdrawable amount. On submit it checks the
 * typed amount and pay password. It then sends the withdrawal with the password hashed by MD5 and
 * closes after the callback. The limit starts at 0, so any positive amount is refused until the
 * info arrives.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.MD5
import com.brarato.base.utils.toast
import com.brarato.modules.wallet.service.api.WalletService
import kotlinx.android.synthetic.main.activity_withdraw_cash.*

/** 提现: takes up to the withdrawable balance out of the wallet, confirmed by the pay password. */
class WithdrawCashActivity : BaseActivity() {

    // Set only by the proceeds callback; withdraw compares the typed amount against it.
    private var withdrawable = 0.0

    override fun buildView() = R.layout.activity_withdraw_cash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("提现")
        tv_submit.setOnClickListener { withdraw() }
        Net.rxRetrofit.create(WalletService::class.java).proceedsInfo().enqueue(this) {
            withdrawable = it.withdrawable
            tv_withdrawable.text = "可提现金额 ${it.withdrawable}元"
        }
    }

    private fun withdraw() {
        // Text that is not a number, such as an empty field or 1.2.3, becomes null and is rejected
        // below.
        val amount = et_amount.text.toString().toDoubleOrNull()
        val payCode = et_pay_code.text.toString()
        when {
            amount == null || amount <= 0 -> toast("请输入提现金额")
            // With 100.0 withdrawable, 100.01 is refused and 100 passes.
            amount > withdrawable -> toast("超出可提现金额")
            // Only the length is checked, so any text of six or more characters passes.
            payCode.length < 6 -> toast("请输入6位支付密码")
            else -> Net.rxRetrofit.create(WalletService::class.java)
                    .withdraw(hashMapOf("amount" to amount, "payCode" to MD5.getMD5(payCode)))
                    .enqueue(this) {
                        toast("提现申请已提交")
                        finish()
                    }
        }
    }
}
