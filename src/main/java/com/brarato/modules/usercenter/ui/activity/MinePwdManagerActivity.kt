/*
 * Shows two action rows. 登录密码 opens ForgetPsdActivity. 支付密码 first loads the wallet proceeds info,
 * so ModifyPayPwdActivity learns whether a pay code already exists. The form is filled once in
 * onCreate and released in onDestroy.
 */
package com.brarato.modules.usercenter.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.form.helper.Form
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity
import com.brarato.ui.activity.login.ForgetPsdActivity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import org.jetbrains.anko.startActivity

/**
 * 账户安全: the sign-in password is reset through the SMS code; the pay password is changed, or
 * set when the wallet has none yet.
 */
class MinePwdManagerActivity : BaseActivity() {

    /**
     * Created on first use in onCreate, after super.onCreate, so the RecyclerView is looked up
     * only then.
     */
    private val form: Form by lazy { Form(context, findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun buildView(): Int = R.layout.form_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账户安全")
        form.replaceElements(listOf(
                DividerElement.gap().setDecoration(false),
                ActionElement().setTitle("登录密码").onClick { startActivity<ForgetPsdActivity>() },
                ActionElement().setTitle("支付密码").setDecoration(false).onClick { openPayPwd() }
        ))
    }

    private fun openPayPwd() {
        // The pay password screen opens from this callback, so it waits for the answer, and
        // hasPayCode chooses between changing and setting.
        Net.rxRetrofit.create(WalletService::class.java).proceedsInfo().enqueue(this) {
            ModifyPayPwdActivity.actionStart(this, it.hasPayCode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the form after super.onDestroy; onCreate always builds it, so the lazy property
        // is already created here.
        form.onDestroy()
    }
}
