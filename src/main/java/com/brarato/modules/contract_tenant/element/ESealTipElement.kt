/*
 * Tip element that warns about the electronic seal status. It is built once from the company's
 * auth status and remaining seal count. setTip picks the text, and the top-up link it may include
 * calls onTopUp with TopUpType.SEAL when clicked.
 */
package com.brarato.modules.contract_tenant.element

import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.common.UserManager
import com.brarato.ext.RichText
import com.brarato.ext.alert
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.ui.form.TipElement

class ESealTipElement(company: CompanyInfoResponse?) : TipElement(KEY) {

    /**
     * Declared above the init block, so it is already set when setTip runs there.
     */
    private val isSealOn: Boolean = UserManager.getPreference()?.comm?.bestSign == 1

    private var onTopUp: ((type: TopUpType) -> Unit)? = null

    init {
        // Missing company data counts as auth status 0 with zero seals.
        setTip(company?.bestSignSurplusCount ?: 0, company?.authStatus ?: 0)
        setTextColor(R.color.fontDark)
    }

    private fun setTip(count: Int, authStatus: Int) {
        // Branches are checked in order: an auth status other than 2 first, then seal off, then
        // count. For example, status 2 with the seal on and count 30 gives the remaining-count
        // tip, while count 80 gives null and hides the element.
        tip = when {
            authStatus != 2 -> {
                RichText("账号", "未认证".alert, "，合同不盖章，无法律效力。")
            }
            !isSealOn -> {
                RichText("电子签章", "未开启".alert, "，合同不盖章，无法律效力。")
            }
            count in 1..50 -> RichText(
                "电子签章剩余", count.toString().alert, "份，请及时充值。", topUp()
            )
            0 == count -> RichText(
                "电子签章份数不足，请联系管理员充值后再签约。", topUp()
            )
            else -> null
        }
        hidden(tip.isNullOrEmpty())
    }

    private fun topUp(): CharSequence {
        // Only super masters get the link; everyone else gets an empty string appended.
        return if (!UserCache.isSuperMaster()) {
            ""
        } else "去充值>".click(findColor(R.color.alert), false) {
            // onTopUp is read at click time, so a callback set after construction still fires.
            onTopUp?.invoke(TopUpType.SEAL)
        }
    }

    fun onTopUp(onTopUp: (type: TopUpType) -> Unit) {
        this.onTopUp = onTopUp
    }

    companion object {
        const val KEY = "sealTip"

        fun get(form: Form?): ESealTipElement? {
            return form?.getElementByTag(KEY) as? ESealTipElement
        }
    }
}
