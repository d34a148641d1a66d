/*
 * Entry login screen for one-click authentication. On a first enter that is also a first install,
 * it shows a privacy dialog: declining finishes the screen and kills the process, while accepting
 * records the first enter and starts auth setup. Both buttons ask AuthHelper for a token only when
 * both permissions are granted, and otherwise open LoginActivity. A token leads to a loginAuth
 * request whose result goes to LoginModel, and an error opens LoginActivity with a tip flag. The
 * loading dialog is shared state: it is shown before getToken and dismissed in either callback and
 * in onPause.
 */
package com.brarato.ui.activity.login

import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Process
import android.widget.ImageView
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.Loading
import com.brarato.ext.getFlavorName
import com.brarato.ext.hasGrant
import com.brarato.ext.requestPermission
import com.brarato.ui.activity.login.model.AuthHelper
import com.brarato.ui.activity.login.model.LoginApi
import com.brarato.ui.activity.login.model.LoginModel
import com.brarato.ui.widget.dialog.PrivacyDialog
import com.brarato.utils.Environment
import kotlinx.android.synthetic.main.activity_primary_login.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class PrimaryLoginActivity : BaseActivity() {

    /**
     * Lazy, so the helper is built on first use, either in initAuthLogin or in getAuthToken, and
     * is bound to this activity.
     */
    private val authHelper by lazy { AuthHelper(this) }

    /**
     * Stays null until the first getAuthToken call. The ?. calls in the callbacks and in onPause
     * tolerate the case where it was never shown.
     */
    private var loading: Loading? = null

    override fun buildView(): Int {
        return R.layout.activity_primary_login
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = findViewById<ImageView>(R.id.img_logo)
        Environment.showPicker(imageView)
        setImmersiveBar()
        setNavigationBar()
        // Both conditions must hold for the privacy dialog. Otherwise auth setup starts right
        // away.
        if (Configs.isFirstEnter() && Configs.isFirstInstall()) {
            showPrivacy()
        } else {
            initAuthLogin()
        }

        login_no_psd.setOnClickListener {
            getAuthToken()
        }

        demoBtn.setOnClickListener {
            getAuthToken()
        }
    }

    private fun initAuthLogin() {
        requestPermission(
            READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE
        ) {
            // When the callback flag is true, the helper is initialised with the flavor name and
            // the onSucceed and onError callbacks. Otherwise only an error is shown, and the
            // helper is not initialised.
            if (it) {
                authHelper.init(getFlavorName(this), this::onSucceed, this::onError)
            } else {
                showError("请授予App文件存储权限和通话状态权限，以使用一键登录功能")
            }
        }
    }

    private fun getAuthToken() {
        // Permissions are checked again here because they may have been denied in initAuthLogin.
        // In that case LoginActivity opens with no loading dialog.
        if (hasGrant(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)) {
            loading = Loading.show(this)
            authHelper.getToken()
        } else {
            startActivity<LoginActivity>()
        }
    }

    private fun onSucceed(token: String) {
        loading?.dismiss()
        login(token)
    }

    private fun onError(showTip: Boolean) {
        loading?.dismiss()
        // showTip is passed to LoginActivity as the "isShowAuthFailTip" extra.
        startActivity<LoginActivity>("isShowAuthFailTip" to showTip)
    }

    private fun showPrivacy() {
        PrivacyDialog(this)
            .show {
                if (!it) {
                    finish()
                    // The screen is finished and then the process is killed, so the app does not
                    // continue after the dialog is declined.
                    Process.killProcess(Process.myPid())
                } else {
                    // The first enter is recorded only when the user accepts.
                    Configs.setFirstEnter()
                    initAuthLogin()
                }
            }
    }

    override fun onStart() {
        super.onStart()
        // Started in onStart, so the zoom plays again each time the screen becomes visible.
        animateBg()
    }

    override fun onPause() {
        super.onPause()
        loading?.dismiss()
    }

    private fun animateBg() {
        // Both axes scale together from 1.4 to 1 over 4000 ms, which zooms the background out to
        // its normal size.
        val animator = ObjectAnimator.ofFloat(img_login_bg, "scaleX", 1.4f, 1f)
        val animator2 = ObjectAnimator.ofFloat(img_login_bg, "scaleY", 1.4f, 1f)
        val set = AnimatorSet()
        set.setDuration(4000)
            .play(animator).with(animator2)
        set.start()
    }

    private fun login(token: String) {
        // A new MainScope is created for each login. NetErrorHandler is passed as the coroutine
        // context, and the loginAuth response is handed to onLoginSuccess.
        MainScope().launch(NetErrorHandler) {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            api.loginAuth(token)
                .apply {
                    LoginModel().onLoginSuccess(this@PrimaryLoginActivity, this)
                }
        }
    }
}
