/*
 * Sets or changes the wallet payment password. The EXTRA_IS_MODIFY flag picks the title and what
 * happens after success. The verification button calls requestSendVerifyNumber on itself and asks
 * the server for a code. The confirm button validates the three inputs locally, then sends the MD5
 * of the new password together with the code. On success the screen closes. When the flag is
 * false, it first opens WithdrawCashActivity.
 */
package com.brarato.modules.wallet.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.MD5
import com.brarato.base.utils.ResourceUtil
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.ext.onClick as viewOnClick
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.ui.widget.VerifyButton
import kotlinx.android.synthetic.main.activity_modify_pay_psw.*
import org.jetbrains.anko.startActivity

/**
 * @description: 修改密码
 */
class ModifyPayPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Defaults to false, so a launch without the extra behaves as first-time setup.
     */
    private val mIsModify by lazy {
        intent.getBooleanExtra(EXTRA_IS_MODIFY, false)
    }

    override fun buildView() = R.layout.activity_modify_pay_psw

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(title = if (mIsModify) "修改密码" else "设置密码")
        initView()
    }


    private fun initView() {
        (edit_input_verification_code as EditText).setCursorThemeColor()

        (edit_input_psw as EditText).setCursorThemeColor()

        (edit_input_psw_again as EditText).setCursorThemeColor()

        (btn_verification_code as VerifyButton).background = ResourceUtil.createShapeDrawable(cornerRadius = 6f,
                gradientColor = ThemeCache.primary)
        // Both buttons use this activity as listener, and onClick dispatches on the view id.
        btn_verification_code.viewOnClick(this)

        tx_sure.viewOnClick(this)

    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_verification_code -> {
                // The button is updated before the code request is sent, regardless of how that
                // request turns out.
                btn_verification_code.requestSendVerifyNumber()
                getUserCode()
            }
            R.id.tx_sure -> {
                modifyPwd()
            }
        }
    }

    private fun getUserCode() {
        // The empty callback ignores the response, and no result is used here.
        Net.rxRetrofit.create(WalletService::class.java).userCode()
                .enqueue(this, {})
    }

    private fun modifyPwd() {
        val psw = edit_input_psw.text.toString()
        val pswAgain = edit_input_psw_again.text.toString()
        val code = edit_input_verification_code.text.toString()
        // Checks run top to bottom and only the first failure is toasted. For example, a
        // 5-character password with a different repeat reports just the length message. Lengths
        // are checked only as minimums.
        when {
            psw.isEmpty() -> toast("请输入新密码")
            psw.length < 6 -> toast("请输入6位数字的密码")
            pswAgain.isEmpty() -> toast("请再次输入新密码")
            psw != pswAgain -> toast("再次输入密码错误")
            code.isEmpty() -> toast("请输入验证码")
            code.length < 6 -> toast("请输入有效的验证码")
            else -> Net.rxRetrofit.create(WalletService::class.java)
                    .modifyPayPs(params = hashMapOf("newPayCode" to MD5.getMD5(psw), "code" to code))
                    .enqueue(this, {
                        // Reached only from the enqueue callback. Setup mode opens withdrawal
                        // before finishing, while modify mode just finishes.
                        toast("修改成功")
                        if (!mIsModify) {
                            startActivity<WithdrawCashActivity>()
                        }
                        finish()
                    })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        btn_verification_code.removeRunable()
    }

    companion object {

        private const val EXTRA_IS_MODIFY = "EXTRA_IS_MODIFY"

        /**
         * A null context makes the safe call do nothing. isModify is stored under EXTRA_IS_MODIFY
         * and read back by mIsModify.
         */
        fun actionStart(context: Context?, isModify: Boolean) {
            context?.startActivity<ModifyPayPwdActivity>(
                    EXTRA_IS_MODIFY to isModify)
        }
    }
}
