/*
 * Shows meter delivery sheets on two tabbed pages in a ViewPager2, each page backed by a
 * MeterSheetAdapter inside a single PageLoadAdapter. One shared params map gathers the drop-down
 * filter values and the search key, and every change to it reloads both pages through refreshAll.
 * Pull-to-refresh and load-more act only on the page currently shown. onCreate runs initFilter
 * before initPage, and initPage sets adapter before its first refreshAll, because refreshAll does
 * nothing while adapter is null.
 */
package com.brarato.modules.delivery

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.billy.android.swipe.SmartSwipeRefresh
import com.google.android.material.tabs.TabLayout
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.attach
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.delivery.adapter.MeterSheetAdapter
import com.brarato.modules.filtermenu.ui.view.FilterViewMeter
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsHouse
import com.brarato.ui.fragment.SearchDialogFragment
import com.brarato.utils.PageLoadAdapter
import com.brarato.utils.pull

class MeterSheetActivity : BaseActivity() {

    //默认搜索字段
    private val params = mutableMapOf<String, Any>()
    /**
     * Created on the first search tap and reused afterwards, so the same dialog and callback serve
     * every later search.
     */
    private var searchDialogFragment: SearchDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("物业交割")
        initFilter()
        initPage()
    }

    private var adapter: PageLoadAdapter? = null

    private fun initPage() {

        findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(ThemeCache.primary)

        // The two adapters differ only by the constant passed in (2 or 1). Either one reporting a
        // delivery reloads both pages, not only the page that raised it.
        val todoAdapter = MeterSheetAdapter(this, 2)//未读
            .onDelivered { refreshAll() }

        val doneAdapter = MeterSheetAdapter(this, 1)//已读
            .onDelivered { refreshAll() }

        adapter = PageLoadAdapter(todoAdapter, doneAdapter)
        findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager2>(R.id.viewPager).attach(findViewById<TabLayout>(R.id.tabLayout))
        findViewById<ViewPager2>(R.id.viewPager).pull(::onRefresh, ::onLoadMore)
        refreshAll()
    }

    /**
     * 创建搜索框的菜单
     * */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, whatever its id, opens the search view and is reported as handled.
        showSearchView(item)
        return true
    }

    /**
     * 显示搜索框
     */
    private fun showSearchView(item: MenuItem) {
        if (searchDialogFragment == null) {
            // The callback stores the text under searchKey and reloads both pages with showLoading
            // set to false.
            searchDialogFragment = SearchDialogFragment.newInstance(findViewById<Toolbar>(R.id.toolbar), item) {
                params["searchKey"] = it
                refreshAll(false)
            }
        }
        searchDialogFragment?.apply {
            // DialogFragment.show throws if the fragment is already added, so a second tap while
            // the dialog is open is ignored.
            if (!isAdded) {
                show(supportFragmentManager, null)
            }
        }
    }

    private fun initFilter() {
        DropDownMenuHelper.createInstance(findViewById<DropDownMenu>(R.id.filter))
            .addFilterView(FilterViews(this).createFilterViewBranch())
            .addFilterView(FilterViewsHouse(this).createFilterHouseBizType())
            .addFilterView(FilterViewMeter(this).createApprovalEstate(false))
            .valueChange { onFilterResult(it) }
            .build()
    }

    /**
     * A null value removes its key, estateId goes through filterEstate, and every other value is
     * stored unchanged. Both pages reload once after the whole map is applied, not once per entry.
     */
    private fun onFilterResult(map: Map<String, Any?>) {
        map.forEach {
            if (it.value == null) {
                params.remove(it.key)
            } else {
                when (it.key) {
                    "estateId" -> filterEstate(it)
                    else -> params[it.key] = it.value!!
                }
            }
        }
        refreshAll()
    }

    private fun filterEstate(it: Map.Entry<String, Any?>) {
        // The estate filter is stored under "estateIdStr[]" rather than "estateId". A value of 0
        // clears it. For example, {estateId=0, branch=null} removes both "estateIdStr[]" and
        // "branch" from params.
        if (it.value == 0) {
            params.remove("estateIdStr[]")
        } else {
            params["estateIdStr[]"] = it.value!!
        }
    }

    //刷新所有列表
    private fun refreshAll(showLoading: Boolean = true) {
        // The showLoading flag is passed straight to loading. Filters and delivery callbacks use
        // the default true, while search passes false.
        loading(showLoading) {
            adapter?.refresh(0, params)
            adapter?.refresh(1, params)
        }
    }

    private fun onRefresh(ssr: SmartSwipeRefresh) {
        network {
            // Only the visible page is refreshed, using the current params. The swipe control is
            // told it succeeded when the job ends without a throwable.
            adapter?.refresh(findViewById<ViewPager2>(R.id.viewPager).currentItem, params)
        }.invokeOnCompletion { ssr.finished(it == null) }
    }

    private fun onLoadMore(ssr: SmartSwipeRefresh) {
        network {
            // loadMore receives only the page index and no params, unlike refresh.
            adapter?.loadMore(findViewById<ViewPager2>(R.id.viewPager).currentItem)
        }.invokeOnCompletion { ssr.finished(it == null) }
    }

    override fun buildView(): Int {
        return R.layout.activity_meter_sheet
    }

}
