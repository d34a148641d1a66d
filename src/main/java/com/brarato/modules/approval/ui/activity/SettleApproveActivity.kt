/*
 * Same tab setup as the meter approvals, but over SettleStatusEnum: one SettleApproveFragment per
 * value, a fixed title, and no search menu.
 */
package com.brarato.modules.approval.ui.activity

import androidx.fragment.app.Fragment
import com.brarato.modules.approval.constant.SettleStatusEnum
import com.brarato.modules.approval.ui.fragment.SettleApproveFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

/** 退租结算审批: the pending and the decided settlements, one tab each. */
class SettleApproveActivity : BaseViewpagerActivity() {
    /**
     * Declaration order sets the tab order, with PENDING first.
     */
    private val types = SettleStatusEnum.values()

    override fun setTitleText() = "退租审批"

    override fun setViewpagerTitleDataList() = types.map { it.title }.toTypedArray()

    override fun createFragments(): List<Fragment> = types.map { SettleApproveFragment.newInstance(it) }
}
