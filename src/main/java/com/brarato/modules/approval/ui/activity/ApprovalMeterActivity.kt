/*
 * Hosts one ApprovalMeterFragment tab per MeterStatusEnum value, in declaration order, so the
 * pending tab comes first. A search icon in the toolbar opens a dialog, and the text typed there
 * is broadcast over Bus so every listening tab can filter by room address. setTitlePendingCount is
 * public so other code can put a count into the title.
 */
package com.brarato.modules.approval.ui.activity

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.brarato.base.utils.Bus
import com.brarato.modules.approval.constant.MeterStatusEnum
import com.brarato.modules.approval.ui.fragment.ApprovalMeterFragment
import com.brarato.modules.filtermenu.data.event.FilterBySearchEvent
import com.brarato.ui.base.viewpager.BaseViewpagerActivity
import com.brarato.ui.fragment.SearchDialogFragment

/** 抄表审批: the pending and the approved readings, one tab each; the title counts the pending ones. */
class ApprovalMeterActivity : BaseViewpagerActivity() {
    /**
     * Tab titles and fragments are both mapped from this one array, so they stay aligned.
     */
    private val types = MeterStatusEnum.values()

    override fun setTitleText() = "抄表审批"

    override fun setViewpagerTitleDataList() = types.map { it.title }.toTypedArray()

    override fun createFragments(): List<Fragment> = types.map { ApprovalMeterFragment.newInstance(it) }

    fun setTitlePendingCount(count: Int) {
        // A count of 3 gives "抄表审批(3)"; zero or a negative count shows the bare title.
        supportActionBar?.title = if (count > 0) "抄表审批($count)" else "抄表审批"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu holds a single item with id 1.
        menu.add(Menu.NONE, 1, Menu.NONE, "搜索").setIcon(android.R.drawable.ic_menu_search)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /** The search goes to both tabs as searchKey. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The dialog is anchored to the toolbar and the selected item, with a hint about room
        // addresses.
        SearchDialogFragment.newInstance(findViewById(com.brarato.R.id.toolbar), item, "搜索房间地址") {
            // The event pairs the key "searchKey" with the typed text.
            Bus.send(FilterBySearchEvent("searchKey", it))
        }.show(supportFragmentManager, null)
        return true
    }
}
