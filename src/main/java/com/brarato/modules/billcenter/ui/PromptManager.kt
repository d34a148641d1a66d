/*
 * Shows a bottom popup that asks the user how to send a notice request for a set of notice ids,
 * sometimes after a Flutter page first. prompt stores the ids, action type and callback, then
 * fetches company info inside a loading block. Depending on that info, it either shows the popup
 * directly or opens the Flutter page and shows the popup when that page returns. Each send button
 * in the popup calls sendMsg, which posts the stored fields and then runs the callback.
 */
package com.brarato.modules.billcenter.ui

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.startForResult
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.usercenter.service.api.UserService
import faraday.activity.TransparentBackgroundFlutterActivity
import faraday.bridge.FlutterRoute

class PromptManager(private val context: BaseActivity) {

    private var callback: (() -> Unit)? = null
    /**
     * These hold the defaults until prompt sets them, so calling the public sendMsg before prompt
     * sends an empty id list with actionType 2.
     */
    private var noticeIds = listOf<Int>()
    private var actionType = 2
    private val pop = PopupWindow(context).apply {
        width = matchParent()
        height = wrapContent()
        animationStyle = R.style.AnimFromBottom
        setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_prompt, null, false)
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        // This resets the window dimming on every kind of dismissal: cancel, outside touch, or a
        // send button.
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        contentView.apply {
            val cancelBtn = findViewById<TextView>(R.id.cancelBtn)
            cancelBtn.onClick { dismiss() }
            val smsBtn = findViewById<TextView>(R.id.smsBtn)
            smsBtn.onClick {
                dismiss()
                // smsBtn sends useModel 1 and linkBtn sends useModel 2.
                sendMsg(1)
            }
            val linkBtn = findViewById<TextView>(R.id.linkBtn)
            linkBtn.onClick {
                dismiss()
                sendMsg(2)
            }
            linkBtn.setTextColor(ThemeCache.primary)
            smsBtn.setTextColor(ThemeCache.primary)
        }
    }

    fun prompt(noticeIds: List<Int>, actionType: Int, callback: () -> Unit) {
        this.noticeIds = noticeIds
        this.actionType = actionType
        this.callback = callback
        context.loading {
            val service =
                Net.jsonRetrofit.create(UserService::class.java)
            val result = service.companyInfo()
            // For example, authFlag 1 with openMsgTemplate 0 opens the Flutter page, while
            // authFlag 0 goes straight to the popup.
            if (result.authFlag == 1 && result.openMsgTemplate != 1) {
                showNewPrompt()
            } else {
                showPop()
            }
        }
    }

    private fun showNewPrompt() {
        context.startForResult(
            TransparentBackgroundFlutterActivity.build(
                context,
                FlutterRoute.PaymentNewPage.routeName
            )
        ) { _, _ ->
            showPop()
        }
        context.overridePendingTransition(R.anim.in_from_bottom, 0)
    }

    fun sendMsg(useModel: Int) {
        context.loading {
            val map = mutableMapOf(
                "noticeIds" to noticeIds,
                "actionType" to actionType,
                "useModel" to useModel
            )
            val service =
                Net.jsonRetrofit.create(BillService::class.java)
            service.sendMessageForRecent(map)
            showMsg("催租信息已发送")
            // This runs only after the send call has returned and the message has been shown.
            callback?.invoke()
        }
    }

    private fun showPop() {
        // This dims the window to half alpha, which the dismiss listener sets back to 1.
        setBackgroundAlpha(0.5f)
        pop.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = context.window.attributes
        lp.alpha = bgAlpha
        // The attributes object is assigned back so that the changed alpha is applied to the
        // window.
        context.window.attributes = lp
    }
}
