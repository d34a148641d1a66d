/*
 * Builds the account-management screen as a list-style form, and signs the user out after they
 * confirm in a dialog. onCreate sets the toolbar and fills the form. Most rows start another
 * activity when tapped. The last row opens a confirmation dialog; confirming calls logout, which
 * hands off to UserManager.logout and, in its callback, opens either the waiting page or the
 * primary login page as a fresh task.
 */
package com.brarato.modules.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.message.ui.activity.MessageSwitchActivity
import com.brarato.ui.activity.login.PrimaryLoginActivity
import com.brarato.ui.activity.login.RegisterWaitingActivity
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class MineAccountManagerActivity : BaseActivity() {


    /**
     * Lazy, so the RecyclerView lookup happens on first use in initFormItems, after
     * super.onCreate; the form_layout from buildView must already be inflated by then.
     */
    private val form: Form by lazy {
        Form(context, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountTitle = getString(R.string.title_account_manager)
        setToolbar(accountTitle)
        initFormItems()
    }

    override fun buildView(): Int = R.layout.form_layout

    // <editor-fold defaultstate="collapsed" desc=" Form ">

    private fun initFormItems() {

        val gapdivider1 = DividerElement.gap().setDecoration(false)

        val personInfo = ActionElement().setTitle("个人资料").onClick { startActivity<MineAccountActivity>() }

        val companyInfo = ActionElement().setTitle("公寓资料").onClick { startActivity<MineAptActivity>() }


        val gapdivider2 = DividerElement.gap().setDecoration(false)

        // 消息设置
        val messageSetting = ActionElement().setTitle("新消息通知").setDecoration(false).onClick {
            startActivity<MessageSwitchActivity>()
        }

        // A 40f space in the background color sets the logout row apart from the settings rows
        // above it.
        val gapdivider3 = DividerElement.space(40f, R.color.background).setDecoration(false)

        val logout = TxtElement("退出登录").onFreeStyle {
            it.setTextColor(ThemeCache.getPrimary())
            it.gravity = Gravity.CENTER
        }.setHeight(object : Element.ElementHeight {
            // Fixed row height of 50dp, converted to pixels by Anko's dip.
            override fun get() = dip(50)

        }).setDecoration(false).onClick {

            showDialogLogout()
        }

        // At this point the list holds seven elements, with the first gap at index 0 and the
        // personal row at index 1.
        val elementList = arrayListOf(gapdivider1, personInfo, companyInfo, gapdivider2,
                messageSetting, gapdivider3, logout)


        // Index 3 is right after the apartment row, so the order becomes gap, personal, apartment,
        // account security, gap, message settings, gap, logout.
        elementList.add(3, ActionElement().setTitle("账户安全").setDecoration(false).onClick {
            startActivity<MinePwdManagerActivity>() })
        // Replaces the whole element set, so this list alone defines what the screen shows.
        form.replaceElements(elementList)

    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc=" Logout ">

    private fun showDialogLogout() {
        MaterialDialog.Builder(context)
                .title("是否退出")
                .content("退出后不会删除任何历史数据, 下次登录依然可以使用本账号")
                .negativeText("取消")
                .positiveText("退出登录")
                .contentColor(ContextCompat.getColor(context, R.color.fontLight))
                .negativeColor(ContextCompat.getColor(context, R.color.fontDark))
                .positiveColor(ThemeCache.getPrimary())
                .onPositive { dialog, _ ->
                    logout()
                    // Dismissed after logout() has been called, so the navigation has already been
                    // requested by the time the dialog closes.
                    dialog.dismiss()
                }.show()
    }

    /**
     * 退出登录
     */
    private fun logout() {
        //1.记录是否为演示账号
        val demo = UserCache.isDemo
        //2.清空保留的数据
        UserManager.logout(this) {
            //3.跳转演示或者登录页
            if (demo) {
                // Branches on the demo flag read before UserManager.logout did its clearing, so
                // the choice follows the account that was signed in.
                startActivity(intentFor<RegisterWaitingActivity>().apply {
                    // CLEAR_TASK only takes effect together with NEW_TASK. The pair empties the
                    // current task, so Back cannot return to this signed-in screen.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } else {
                // Non-demo accounts go to the primary login page with the same two flags; their
                // order has no effect.
                startActivity(intentFor<PrimaryLoginActivity>().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
            }
        }

    }

    // </editor-fold>


}
