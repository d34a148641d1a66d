/*
 * Shows a two-tab pager screen whose tabs each host a ManagerFragment built with first argument 2,
 * differing only in the second argument, 1 or 2.
 */
package com.brarato.modules.device.ui.activity

import androidx.fragment.app.Fragment

import com.brarato.modules.device.ui.fragment.ManagerFragment
import com.brarato.ui.base.viewpager.BaseViewpagerActivity

class ViewOrderActivity : BaseViewpagerActivity() {

    override fun setViewpagerTitleDataList(): Array<String> = arrayOf("未完成", "已完成")

    /**
     * Keep this order in step with the title array: the first fragment sits under the first title.
     */
    override fun createFragments(): List<Fragment> =
        listOf(
            ManagerFragment.newInstance(2, 1),
            ManagerFragment.newInstance(2, 2)
        )

    override fun setTitleText(): String = "预约带看"

}
