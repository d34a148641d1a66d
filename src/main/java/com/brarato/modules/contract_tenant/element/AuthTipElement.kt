/*
 * Shows a form tip about signing with non-ID documents or about the remaining real-name
 * authentication quota, with an optional top-up link. The text is built once at construction and
 * rebuilt by changeTip. The host registers a top-up callback through onTopUp; the link reads that
 * callback only when it is tapped, so registering it after construction still works.
 */
package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.ext.RichText
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.ext.alert
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.ui.form.TipElement

class AuthTipElement(private val authCount: Int) : TipElement(KEY) {

    companion object {
        const val KEY = "authTip"

        fun get(form: Form?): AuthTipElement? {
            return form?.getElementByTag(KEY) as? AuthTipElement
        }
    }

    /**
     * Read once at construction, so a later change to the preference does not affect this element.
     */
    private val isSealOn = UserManager.getPreference()?.comm?.bestSign == 1

    //是否为线上签
    var isOnline: Boolean = true

    //是否为身份证类型
    var isIdType: Boolean = true

    private var onTopUp: ((topUpType: TopUpType) -> Unit)? = null

    init {
        setTip()
        setTextColor(R.color.fontDark)
    }

    private fun setTip() {
        // Branches are tried in order: the two non-ID warnings need online signing, and the quota
        // texts need the ID type. For example, offline signing with a non-ID type, or the ID type
        // with 60 left, matches no branch and gives null.
        tip = when {
            isOnline && !isIdType && isSealOn -> {
                "身份证以外的证件签约，合同不盖章，无法律效力。"
            }
            isOnline && !isIdType && !isSealOn -> {
                "身份证以外的证件签约，无法律效力。"
            }
            isIdType && authCount in 1..50 -> {
                RichText("实名认证剩余", authCount.toString().alert, "份，请及时充值。", topUp())
            }
            isIdType && authCount == 0 -> {
                RichText("实名认证份数不足，请联系管理员充值后再签约。", topUp())
            }
            else -> null
        }
        hidden(tip.isNullOrEmpty())
    }

    private fun topUp(): CharSequence {
        // Users who are not super master get an empty string, so the quota text shows without a
        // link.
        if (!UserCache.isSuperMaster()) {
            return ""
        }

        return "去充值>".click(findColor(R.color.alert), false) {
            onTopUp?.invoke(TopUpType.AUTH)
        }
    }

    fun changeTip(isOnline: Boolean, isIdType: Boolean) {
        this.isOnline = isOnline
        this.isIdType = isIdType
        // The tip must be rebuilt before the hidden state and the reload read it.
        setTip()
        evaluateHidden()
        reload()
    }

    fun onTopUp(onTopUp: (topUpType: TopUpType) -> Unit) {
        this.onTopUp = onTopUp
    }
}
