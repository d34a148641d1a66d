/*
 * Verifies a six-digit SMS code sent to the number in the "phoneNum" intent extra. Digits from the
 * six grid fields, or the confirm button, go through onConfirm to checkCode, which calls the
 * check-code API. On success the "action" extra chooses between logging in and opening password
 * reset. A one-minute countdown blocks resending, and when it ends the resend text opens a
 * picture-code dialog that restarts it.
 */
package com.brarato.ui.activity.login

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.RichText
import com.brarato.ext.getString
import com.brarato.ext.primary
import com.brarato.ext.rotateRepeat
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.ui.activity.login.bean.LoginReq
import com.brarato.ui.activity.login.model.LoginApi
import com.brarato.ui.activity.login.model.LoginModel
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.GridEditHelper
import kotlinx.android.synthetic.main.activity_login_check.*
import org.jetbrains.anko.startActivity

class LoginCheckActivity : BaseActivity() {

    private val phoneNum by lazy {
        intent.getString("phoneNum")
    }

    override fun buildView(): Int = R.layout.activity_login_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setNavigationBar()
        init()
    }

    private fun init() {
        backBtn.setOnClickListener {
            onBackPressed()
        }

        // Both lambdas capture this variable, so the confirm button resubmits whatever the grid
        // last reported.
        var inputTxt = ""
        GridEditHelper(arrayOf(codeTxt1, codeTxt2, codeTxt3, codeTxt4, codeTxt5, codeTxt6)) {
            inputTxt = it
            onConfirm(it)
        }

        confirmBtn.setOnClickListener {
            onConfirm(inputTxt)
        }

        // show the number grouped as "xxx xxxx xxxx"
        val buffer = StringBuffer(phoneNum).insert(3, " ").insert(8, " ")
        // The second insert index already counts the first space, so "13812345678" becomes "138
        // 1234 5678". A number shorter than seven characters makes insert throw.
        tipTxt.text = "已发送6位验证码至 ".RichText(buffer.primary)

        countDown.start()
        codeTxt1.requestFocus()
    }

    /**
     * Kept so that stopLoading can end the same spinner animation that startLoading began.
     */
    private var loading: ObjectAnimator? = null

    private fun startLoading() {
        // The label is cleared so the rotating loading view shows alone on the button.
        confirmBtn.text = ""
        loading = loadingView.rotateRepeat(2000)
        loadingView.setVisible(true)
    }

    private fun stopLoading() {
        confirmBtn.setText(R.string.tx_confirm)
        if (loading != null) loading?.end()
        loadingView.setVisible(false)
    }


    /**
     * Runs for 60 s with one tick per second, and integer division shows whole seconds, so 59 500
     * ms displays 59.
     */
    private val countDown = object : CountDownTimer(1000 * 60, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            resetTxt.text = "重新获取(${millisUntilFinished / 1000})"
        }

        // Resend only becomes clickable here, and showPicDialog removes the listener again once a
        // new code is sent.
        override fun onFinish() {
            resetTxt.setTxtColor(R.color.white)
            resetTxt.text = "重发短信验证码"
            resetTxt.setOnClickListener {
                showPicDialog()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from updating the views after the screen is destroyed.
        countDown.cancel()
    }

    private fun onConfirm(code: String) {
        when {
            // Only short input is rejected, so a longer string still goes on to the server.
            code.length < 6 -> {
                "请填写6位验证码".showError()
            }
            else -> {
                KeyBoardUtils.closeKeyboard(this, codeTxt6)
                // Disabled to block duplicate submissions, then re-enabled in invokeOnCompletion.
                confirmBtn.isEnabled = false
                checkCode(code)
            }
        }
    }

    private fun checkCode(code: String) {
        network {
            startLoading()
            val api = Net.jsonRetrofit.create(CheckCodeApi::class.java)
            api.checkMessageCode(phoneNum, code)
            // Reached only if checkMessageCode returns without throwing.
            onChecked(code)
        }.onError { _, msg ->
            msg.showError()
        }.invokeOnCompletion {
            // Runs on both success and failure, so the button always recovers.
            stopLoading()
            confirmBtn.isEnabled = true
        }
    }

    private fun onChecked(code: String) {
        // A missing extra defaults to 0 (login), and any value other than 0 or 1 does nothing.
        when (intent.getIntExtra("action", 0)) {
            0 -> {
                login(phoneNum, code)
            }
            1 -> {
                startActivity<ResetPasswordActivity>("phoneNum" to phoneNum)
            }
        }
    }

    fun login(mobile: String, code: String) {
        loading {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            val user = api.login(LoginReq(mobile, code, "", 2))
            LoginModel().onLoginSuccess(this@LoginCheckActivity, user)
        }
    }

    private fun showPicDialog() {
        PicCodeDialog(this, phoneNum).toLogin {
            "验证码已发送".showMsg()
            // Dimming the text and clearing the listener keep resend disabled until the countdown
            // finishes again.
            countDown.start()
            resetTxt.setTxtColor("#66FFFFFF")
            resetTxt.setOnClickListener(null)
        }
    }

    override fun onBackPressed() {
        TipDialog(this).message("短信验证码已发送，确认返回？")
                .positiveTxt("返回").negativeTxt("再等等")
                .onPositive {
                    // Leaving this screen by back always needs the positive choice in the dialog.
                    super.onBackPressed()
                }.show()
    }
}
