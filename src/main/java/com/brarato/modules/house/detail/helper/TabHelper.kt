package com.brarato.modules.house.detail.helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.ext.onScroll
import com.brarato.ext.onTabSelected
import com.brarato.ext.setVisible
import com.google.android.material.tabs.TabLayout

/**
 * Tabs over the detail list: each jumps to its section, and scrolling selects the tab of the
 * section at the top.
 */
class TabHelper(private val recyclerView: RecyclerView, private val tabLayout: TabLayout) {
    /** The row of each tab's section, in tab order. */
    private val positions = mutableListOf<Int>()
    private var selecting = false

    init {
        tabLayout.onTabSelected { tab ->
            if (!selecting) positions.getOrNull(tab.position)?.let {
                (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(it, 0)
            }
        }
        recyclerView.onScroll { _, _ -> onScrolled() }
    }

    /** Sets the tabs again; a section at -1 (not on the page of [bizType]) has no tab. */
    @Suppress("UNUSED_PARAMETER")
    fun addLabel(bizType: Int, priceIndex: Int, roomIndex: Int, houseIndex: Int) {
        val labels = listOf("租金信息" to priceIndex, "房间信息" to roomIndex, "房屋信息" to houseIndex)
            .filter { it.second >= 0 }
        selecting = true
        tabLayout.removeAllTabs()
        positions.clear()
        labels.forEach { (name, position) ->
            tabLayout.addTab(tabLayout.newTab().setText(name))
            positions.add(position)
        }
        selecting = false
        tabLayout.setVisible(labels.size > 1)
    }

    private fun onScrolled() {
        val first = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
        val index = positions.indexOfLast { it <= first }.coerceAtLeast(0)
        if (index < tabLayout.tabCount && tabLayout.selectedTabPosition != index) {
            selecting = true
            tabLayout.getTabAt(index)?.select()
            selecting = false
        }
    }
}
