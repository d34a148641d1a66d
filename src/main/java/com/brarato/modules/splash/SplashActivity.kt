/*
 * Runs the launch screen. If the launcher reopens a task that is already running, it simply
 * finishes. Otherwise it launches a coroutine that reads /proc/cpuinfo to set isEmulator, and a
 * network job that waits, stores user-agent data and tries to refresh the stored access token. A
 * failed refresh clears the token and isLogin. Whether the job succeeds, returns early or fails,
 * its completion handler routes through skipGuide or the guide pager. skipGuide picks the next
 * screen from isLogin, cached user state and isEmulator, records the version code and finishes the
 * activity.
 */
package com.brarato.modules.splash

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.setVisible
import com.brarato.ui.activity.login.LoginPsdActivity
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.activity.login.model.LoginApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import java.io.BufferedReader
import java.io.InputStreamReader

class SplashActivity : BaseActivity() {
    private var isLogin = false

    private var isEmulator: Boolean = false

    /**
     * The two string literals differ, so the wait resolves to 1000 ms.
     */
    private val delay = if ("Hangzhu" == "Jinmao") 2000L else 1000L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //is process alive
        if (isProcessAlive()) {
            finish()
            return
        }
        //check device
        checkDevice()
        // Both calls launch coroutines and return at once, so the emulator check and the token
        // refresh run concurrently.
        refreshToken()
    }

    private fun saveUserAgent() {
        Configs.userAgent = "Hangzhu/8.0.4 (com.brarato.hangzhu1; build:8338; Android)"
        Configs.version = "8.0.4"
    }

    /**
     * 刷新token
     */
    private fun refreshToken() {
        network {
            // The user agent and version are stored only after this wait, and before any token
            // request.
            delay(delay)
            //saveUserAgent
            saveUserAgent()

            // With no token in either cache the block ends early, leaving isLogin false, so
            // routing goes to a login screen.
            if (UserCache.getToken().isEmpty() && UserTempCache.token.isEmpty())
                return@network
            // A token held only in UserTempCache is copied into UserCache before the refresh call.
            if (UserCache.getToken().isEmpty() && UserTempCache.token.isNotEmpty())
                UserCache.saveToken(UserTempCache.token)

            val loginApi = Net.jsonRetrofit.create(LoginApi::class.java)
            val newToken = loginApi.refreshToken()

            UserCache.saveToken(newToken.access_token)

            // isLogin turns true only once the refresh call has returned and the new token is
            // saved.
            isLogin = true

            UserManager.refreshRequests()

        }.onError { _, _ ->
            UserCache.clearToken()
            // A failed refresh drops the stored token, so routing treats the user as logged out.
            isLogin = false
        }.invokeOnCompletion {
            //仅指定渠道展示指导页
            if (Configs.versionCode != 8338 && "Hangzhu" == "Brarato") {
                showGuidePage()
            } else {
                skipGuide()
            }
        }
    }

    /**
     * 显示新版本指导页
     */
    private fun showGuidePage() {
        findViewById<RelativeLayout>(R.id.guidePage).setVisible(true)
        // The adapter gets skipGuide as its finish callback, so the last page's button and the
        // skip button route the same way.
        findViewById<ViewPager2>(R.id.viewPager).adapter = GuideAdapter(this::skipGuide)
        findViewById<ViewPager2>(R.id.viewPager)
            .registerOnPageChangeCallback(OnGuidePageChange(findViewById<RelativeLayout>(R.id.guidePage)))

        findViewById<TextView>(R.id.skipBtn).setOnClickListener {
            skipGuide()
        }
    }

    private fun skipGuide() {
        // A logged-in user goes through jump2TargetPage. Otherwise an emulator gets the password
        // login and any other device the primary login.
        if (isLogin) {
            jump2TargetPage()
        } else if (isEmulator) {
            startActivity<LoginPsdActivity>()
        } else {
            startActivity<PrimaryLoginActivity>()
        }
        // The version code is stored after routing, so the versionCode check in the completion
        // handler fails on later launches of this build.
        Configs.versionCode = 8338
        finish()
    }

    private fun jump2TargetPage() {
        // Cases are checked top to bottom. A demo account or activityFlag 1 opens the main screen.
        // Flag 0 clears the temporary token and opens the waiting screen. Any other flag falls
        // back to a login screen chosen by isEmulator.
        when {
            //演示账号默认进入主页
            UserCache.isDemo -> MainActivity.open(this)

            //是否操作过审核
            UserTempCache.activityFlag == 1 -> MainActivity.open(this)

            //跳转到审核等待页面
            UserTempCache.activityFlag == 0 -> {
                UserTempCache.clearToken()
                startActivity<RegisterWaitingActivity>()
            }

            isEmulator -> startActivity<LoginPsdActivity>()

            else -> startActivity<PrimaryLoginActivity>()
        }
        // Passing 0 for both animations switches screens without a transition.
        overridePendingTransition(0, 0)
    }

    /**
     * 应用已在运行时，是否又从启动器打开了本页
     */
    private fun isProcessAlive(): Boolean {
        // Being the task root means a fresh start, so the splash flow proceeds.
        if (isTaskRoot) {
            return false
        }
        val intent = intent
        // Not root and started by a launcher MAIN intent means an existing task sits underneath,
        // so onCreate finishes this copy.
        if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            val action = intent.action
            if (action != null && action == Intent.ACTION_MAIN) {
                return true
            }
        }

        return false
    }

    /**
     * 检查设备是否是模拟器
     */
    private fun checkDevice(): Job = launch {
        withContext(Dispatchers.IO) {
            val cmds = arrayOf("/system/bin/cat", "/proc/cpuinfo")
            val process = ProcessBuilder(*cmds).start()
            val cpuAbi = StringBuffer()
            val inputStream = process.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            var line: String?

            try {
                // Lines are joined without separators, so the contains checks below scan one
                // string.
                while (bufferedReader.readLine().also { line = it } != null) {
                    cpuAbi.append(line)
                }
            } finally {
                // The reader, streams and process are released even if reading throws.
                bufferedReader.close()
                process.outputStream.close()
                process.errorStream.close()
                process.destroy()
            }
            // A case-insensitive match of intel or amd anywhere in the text sets isEmulator;
            // anything else leaves it false.
            isEmulator = cpuAbi.contains("intel", true) || cpuAbi.contains("amd", true)
        }
    }

    /**
     * This layout has to contain the guidePage, viewPager and skipBtn views looked up in
     * showGuidePage.
     */
    override fun buildView(): Int = R.layout.activity_splash_layout
}
