/*
 * Password login screen: it checks the phone number and password the user typed, then sends a
 * login request inside a loading block and passes the result to LoginModel together with this
 * activity. The other buttons go back, open the forgot-password screen, or switch to
 * verification-code login, which replaces this screen. The keyboard opens on the phone field at
 * every resume and is closed before the request is sent.
 */
package com.brarato.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click
import com.brarato.ext.RichText
import com.brarato.ui.activity.login.bean.LoginReq
import com.brarato.ui.activity.login.model.LoginApi
import com.brarato.ui.activity.login.model.LoginModel
import com.brarato.utils.EditHelper
import com.brarato.utils.Environment
import kotlinx.android.synthetic.main.activity_login_psd.*
import org.jetbrains.anko.startActivity

/**
 * 登录界面（密码登录）
 */
class LoginPsdActivity : BaseActivity() {

    override fun buildView(): Int {
        return R.layout.activity_login_psd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setPrivacyPolicy()

        backBtn.setOnClickListener { onBackPressed() }
        forgetPsdBtn.setOnClickListener { onForgetPassword() }
        loginBtn.setOnClickListener { onLoginClicked() }
        loginVerificationCodeBtn.setOnClickListener { jump2Login() }

        EditHelper().watchEditText(phoneTxt)
        EditHelper().editOnSizeChange(passwordTxt)

        //设置输入光标颜色
        phoneTxt.setCursorThemeColor()
        passwordTxt.setCursorThemeColor()
        // Focuses the phone field so that onResume opens the keyboard on it.
        phoneTxt.requestFocus()
        Environment.showPicker(background)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so returning from the forgot-password screen brings the
        // keyboard back up on the phone field.
        KeyBoardUtils.openKeyboard(this, phoneTxt)
    }

    private fun onLoginClicked() {
        if (TextUtils.isEmpty(phoneTxt.text)) {
            showError("请输入手机号")
            return
        }

        // Spaces are stripped before the length check, so "138 0013 8000" becomes 11 characters
        // and passes. A field holding only spaces passes the empty check above but fails the
        // length check here with length 0.
        val phone = phoneTxt.text.toString().replace(" ", "")

        // Only the length is checked, and it must be exactly 11. Any other length shows an error
        // and stops the login.
        if (phone.length != 11) {
            showError("手机号格式不正确")
            return
        }

        if (TextUtils.isEmpty(passwordTxt.text)) {
            showError("请输入密码")
            return
        }
        val password = passwordTxt.text.toString()

        KeyBoardUtils.closeKeyboard(this, passwordTxt)//关闭键盘

        // The request runs inside the loading block. apply makes the response of api.login the
        // receiver, and that response is handed to onLoginSuccess along with this activity.
        loading {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            api.login(LoginReq(phone, password, password, 1))
                .apply {
                    LoginModel().onLoginSuccess(this@LoginPsdActivity, this)
                }
        }
    }

    //手动设置隐私协议文字
    private fun setPrivacyPolicy() {
        val appName = getString(R.string.app_name)
        // Only the words "隐私协议" are clickable, shown in white, and a tap calls checkPrivacy with
        // the app name.
        val privacy = "隐私协议".click(privacyText, R.color.white) { checkPrivacy(appName) }
        privacyText.text =
            RichText("注册即代表同意 $appName ", privacy)
    }

    private fun jump2Login() {
        startActivity<LoginActivity>()
        // This screen is finished so that verification-code login replaces it, and back from
        // LoginActivity does not return here.
        finish()
    }

    private fun onForgetPassword() {
        // This screen is not finished, so back from the forgot-password screen returns here.
        startActivity<ForgetPsdActivity>()
    }

}
