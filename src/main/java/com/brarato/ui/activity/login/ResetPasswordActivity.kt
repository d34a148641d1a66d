/*
 * Validates a new password typed twice and sends it, together with the phone number passed in the
 * intent, to the modifyPsw service. Both a successful save and the close button go through
 * onBackPressed, which restarts the primary login screen as the only activity in a new task.
 */
package com.brarato.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.getString
import com.brarato.modules.usercenter.service.api.LoginService
import com.brarato.utils.EditHelper

import kotlinx.android.synthetic.main.activity_reset_psd.*

class ResetPasswordActivity : BaseActivity() {

    // Read lazily from the "phoneNum" extra on first use, which is when the save request is built.
    private val phoneNum by lazy { intent.getString("phoneNum") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setNavigationBar()
        closeBtn.setOnClickListener { onBackPressed() }
        saveBtn.setOnClickListener { onSaveClicked() }
        EditHelper().editOnSizeChange(psdTxt)
        EditHelper().editOnSizeChange(repeatTxt)
        psdTxt.setCursorThemeColor()
        repeatTxt.setCursorThemeColor()
    }

    private fun onSaveClicked() {
        if (TextUtils.isEmpty(psdTxt.text)) {
            showError("请输入新密码")
            return
        }

        if (TextUtils.isEmpty(repeatTxt.text)) {
            showError("请再次输入新密码")
            return
        }

        val psd = psdTxt.text.toString()

        val psdRep = repeatTxt.text.toString()

        // Only the first entry is measured; the equality check below holds the repeat to the same
        // bound, so "12345" is rejected here.
        if (psd.length < 6) {
            showError("密码不得小于6位")
            return
        }

        if (psd != psdRep) {
            showError("两次密码不一致,请重新填写")
            return
        }

        val map = mutableMapOf<String, Any>("mobile" to phoneNum, "password" to psd)

        Net.rxRetrofit.create(LoginService::class.java)
                .modifyPsw(map)
                .enqueue(this) {
                    // Runs only in the callback passed to enqueue; leaving through onBackPressed
                    // sends the user to sign in again with the new password.
                    showMsg("密码修改成功, 请使用新密码登录")
                    onBackPressed()
                }

    }

    override fun onBackPressed() {
        startActivity(Intent(this, PrimaryLoginActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        super.onBackPressed()
    }

    override fun buildView() = R.layout.activity_reset_psd

}
