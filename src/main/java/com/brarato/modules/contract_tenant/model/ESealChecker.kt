package com.brarato.modules.contract_tenant.model

import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.modules.contract_tenant.view.TipDrawableDialog
import com.brarato.modules.usercenter.service.api.UserService

/**
 * Before an online contract is sent, checks that the company can seal it: with the account not
 * authenticated or e-seals switched off the contract has no legal force, which the user may
 * accept; with no e-seal left it cannot be signed. Paper contracts and changes pass at once.
 */
class ESealChecker {

    fun check(activity: BaseActivity, isOnline: Boolean, isModify: Boolean, next: () -> Unit) {
        if (!isOnline || isModify) {
            next()
            return
        }
        activity.loading {
            val company = Net.jsonRetrofit.create(UserService::class.java).companyInfo()
            val sealOn = UserManager.getPreference()?.comm?.bestSign == 1
            val dialog = TipDrawableDialog(activity)
                .titleDrawable("提示", R.drawable.ic_warning, ContextCompat.getColor(activity, R.color.alert))
            when {
                company.authStatus != 2 || !sealOn -> dialog
                    .message("电子签章未生效，合同不盖章，无法律效力。是否继续签约？")
                    .negativeTxt("取消").positiveTxt("继续签约").onPositive(next).show()
                company.bestSignSurplusCount <= 0 -> dialog
                    .message("电子签章份数不足，请联系管理员充值后再签约。")
                    .positiveTxt("我知道了").show()
                else -> next()
            }
        }
    }
}
