/*
 * Phone-number login screen. On create it focuses the phone field, opens the keyboard and builds
 * the privacy line with a clickable link. It also shows a tip dialog when launched with
 * isShowAuthFailTip set to true. The check-code button validates the number and stores it in
 * phoneNum, then shows a picture-code dialog whose callback opens LoginCheckActivity. The password
 * button swaps this screen for LoginPsdActivity.
 */
package com.brarato.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.PhoneJudgeUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.RichText
import com.brarato.ext.checkPrivacy
import com.brarato.ext.click
import com.brarato.ext.onClick
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.EditHelper
import com.brarato.utils.Environment
import kotlinx.android.synthetic.main.activity_login_new.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setPrivacyPolicy()
        backBtn.setOnClickListener {
            onBackPressed()
        }
        EditHelper().run {
            watchEditText(loginInput)
        }
        loginPwdBtn.onClick { jump2LoginPwd() }
        loginCheckCodeBtn.onClick { onCheckCodeClick() }
        loginInput.setCursorThemeColor()
        loginInput.requestFocus()

        KeyBoardUtils.openKeyboard(this, loginInput)
        // The extra defaults to false, so a launch that does not set it shows no tip.
        if (intent.getBooleanExtra("isShowAuthFailTip", false)) {
            TipDialog(this).showTip("", "免密登录异常请使用验证码登录")
        }
        Environment.showPicker(background)
    }

    private fun onCheckCodeClick() {
        if (TextUtils.isEmpty(loginInput.text))
            showError("请输入手机号")
        else {
            // Kept in a field rather than a local because showPicDialog reads it afterwards
            // without taking a parameter.
            phoneNum = loginInput.text.toString().replace(" ", "")
            if (PhoneJudgeUtils.isPhoneNum(phoneNum as String))
                showPicDialog()
            else
                showError("无效的手机号")
        }
    }

    override fun buildView() = R.layout.activity_login_new

    private var phoneNum: String? = null

    private fun showPicDialog() {
        // The !! depends on onCheckCodeClick having set phoneNum just before; calling this while
        // phoneNum is still null would throw.
        PicCodeDialog(this, phoneNum!!).toLogin {
            startActivity<LoginCheckActivity>("phoneNum" to phoneNum)
        }
    }

    private fun setPrivacyPolicy() {
        val string = getString(R.string.app_name)
        privacyText.run {
            text = RichText(
                "注册即代表同意 $string ",
                "隐私协议".click(this, R.color.white) {
                    this@LoginActivity.checkPrivacy(string)
                }
            )
        }
    }

    private fun jump2LoginPwd() {
        startActivity<LoginPsdActivity>()
        // finish removes this screen, so pressing back on the password screen does not come back
        // here.
        finish()
    }
}
