/*
 * Lets a user on the registration waiting screen try a demo login, which parks its token in
 * UserTempCache, or open the Flutter purchase page, which first restores any parked token into
 * UserCache. A confirmed back press clears that parked token and restarts at the primary login
 * screen.
 */
package com.brarato.ui.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ui.activity.WebMeCharActivity
import com.brarato.ui.activity.login.bean.LoginReq
import com.brarato.ui.activity.login.model.LoginApi
import com.brarato.ui.activity.login.model.LoginModel

import faraday.openFlutter
import faraday.bridge.FlutterRoute

import kotlinx.android.synthetic.main.activity_register_waiting.*

import org.jetbrains.anko.startActivity

class RegisterWaitingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("Hola，欢迎")
        previewBtn.setOnClickListener { enterDemo() }
        purchasedBtn.setOnClickListener { jump2Purchase() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        val item = menu.getItem(0)
        item.setIcon(R.drawable.ic_hola_meiqia)
        return true
    }

    // Logs in with the demo account and keeps its token aside
    private fun enterDemo() {
        // Inside the loading block, the token is read from UserCache after the login call and
        // copied aside before onLoginSuccess runs, so jump2Purchase can restore it later.
        loading {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            val req = LoginReq("18888888888", "123123", "123123", 1)
            val user = api.login(req)
            val token = UserCache.getToken()
            UserTempCache.saveToken(token)
            LoginModel().onLoginSuccess(this@RegisterWaitingActivity, user)
        }
    }

    private fun jump2Purchase() {
        val s = UserTempCache.token
        // An empty parked token, as when the demo login never ran, leaves UserCache untouched.
        if (s.isNotEmpty()) {
            UserCache.saveToken(s)
        }
        openFlutter(FlutterRoute.PurchaseHomePage)
    }

    override fun onBackPressed() {
        TipDialog(this).show("退出登录？") {
            UserTempCache.clear()
            // CLEAR_TASK with NEW_TASK drops every activity in the current task, so the login
            // screen is left alone; super.onBackPressed then finishes this one.
            startActivity(Intent(this, PrimaryLoginActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any selected item, whatever its id, opens this same screen.
        startActivity<WebMeCharActivity>()
        return true
    }

    override fun buildView() = R.layout.activity_register_waiting
}
