/*
 * Shows a paged, filterable list of pending bills of one kind, chosen by the "type" intent extra
 * (2 or 4), and lets the user pick several rows to send reminders for. The base list activity
 * drives loading: getContentObservable tags each request with the type, getObservableResponseList
 * unwraps the page, and the showContentData hooks run after each load. The flag mIsCheckShow holds
 * the mode: setDeal turns it on, setNormal turns it off, and refreshCheckBox copies it into every
 * loaded item. The first menu item's title marks the mode, so menu handling dispatches on that
 * text.
 */
package com.brarato.modules.billcenter.ui.activity

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.ext.getInt
import com.brarato.ext.filterMap
import com.brarato.ext.hasPermission
import com.brarato.filter.DropDownMenu
import com.brarato.filter.DropDownMenuHelper
import com.brarato.modules.billcenter.ui.PromptManager
import com.brarato.modules.billcenter.ui.adapter.NoticeAdapter
import com.brarato.modules.filtermenu.ui.view.FilterViews
import com.brarato.modules.filtermenu.ui.view.FilterViewsBill
import com.brarato.service.api.ContentService
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.NoticeResponse
import com.brarato.ui.base.list.BaseListWithFilterActivity

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import org.jetbrains.anko.startActivity

class BillRemindingActivity : BaseListWithFilterActivity<CommonResponse<NoticeResponse>, NoticeResponse>() {
    private val BILL_COLLECT = 2
    private val BILL_PAY = 4
    /**
     * Read once on first use; falls back to BILL_COLLECT when the extra is absent, while any value
     * other than 2 or 4 gives an empty title.
     */
    private val type: Int by lazy { intent.getInt("type", BILL_COLLECT) }

    override fun setTitleName(): String = when (type) {
        BILL_COLLECT -> {
            "待收账单"
        }
        BILL_PAY -> {
            "待付账单"
        }
        else -> {
            ""
        }
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: MutableMap<String, Any?>): Boolean {
        val filterViews = FilterViews(this)//得到筛选view
        val filterViewsBill = FilterViewsBill(this)//得到筛选view

        val dropDownMenuHelper = DropDownMenuHelper.createInstance(dropDownMenu)
                .addFilterView(filterViews.createFilterViewBranch()) //分店
                .addFilterView(filterViewsBill.createFilterViewTime())//日期

        // Other type values get no bill-type filter, leaving only branch, time and signatory.
        if (type == BILL_COLLECT || type == BILL_PAY) {
            dropDownMenuHelper.addFilterView(filterViewsBill.createFilterViewBillType())//账单类型
        }
        dropDownMenuHelper.addFilterView(filterViewsBill.createFilterViewSignatory())//签约人
                .valueChange(Consumer { menuValue ->
                    refreshCheckBox()
                    // Any filter change first syncs the checkboxes, then merges the menu values
                    // into the request map and reloads from page one.
                    requestMap.filterMap(menuValue)
                    refreshFirstPage()
                    Log.e("menuValue: ", requestMap.toString())
                }).build()
        return true
    }

    override fun getAdapter(): BaseQuickAdapter<NoticeResponse, BaseViewHolder> {
        return NoticeAdapter(type)
    }

    override fun getContentObservable(map: MutableMap<String, Any>): Observable<CommonResponse<NoticeResponse>> {
        // Overwrites any existing actionType key, so every request carries this screen's type.
        map["actionType"] = type
        return Net.rxRetrofit.create(ContentService::class.java).getNoticeContentData(map)
    }

    override fun getObservableResponseList(t: CommonResponse<NoticeResponse>): List<NoticeResponse> = t.data

    override fun onItemClickListener(adapter: BaseQuickAdapter<NoticeResponse, BaseViewHolder>, view: View, position: Int) {
        // In batch mode a tap toggles the row's checkbox instead of opening the bill detail.
        if (mIsCheckShow) {
            (adapter.getViewByPosition(position, com.printer.R.id.checkbox) as CheckBox).toggle()
            adapter.notifyItemChanged(position)
        } else {
            startActivity<BillDetailActivity>("paymentId" to adapter.data[position].paymentId)
        }
    }

    override fun isNeedRefreshByPosition(): Boolean {
        // Returns false while batch mode is on.
        return !mIsCheckShow
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        menu.getItem(0).title = "批量催租"
        // Shown only for collect bills and only when the NOTICES_S permission is held.
        menu.getItem(0).isVisible = (type == BILL_COLLECT) && this.hasPermission("NOTICES_S")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The same menu item first enters batch mode, then confirms, because setDeal and setNormal
        // swap its title.
        when (item.title) {
            "批量催租" -> setDeal()
            "确定催租" -> prompt()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun prompt() {
        // Keeps items whose index is true in mCheckStates; for example, checks at positions 0 and
        // 2 of five rows yield those two ids.
        val checkedList = baseQuickAdapter.data.filterIndexed { position, _ ->
            (baseQuickAdapter as NoticeAdapter).mCheckStates[position]
        }.map { response ->
            response.id
        }
        when {
            // With nothing checked, confirming only leaves batch mode.
            checkedList.isEmpty() -> {
                setNormal()
            }
            else -> {
                // The callback returns the screen to normal mode.
                PromptManager(this).prompt(checkedList, 2) {
                    setNormal()
                }
            }
        }
    }

    //正常状态
    private fun setNormal() {
        mIsCheckShow = false
        refreshCheckBox()
        // Restores the back arrow, which closes the activity.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_black_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).title = "批量催租"
    }

    //进入批量处理状态
    private fun setDeal() {
        mIsCheckShow = true
        refreshCheckBox()
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_navbar_cancel)
        // In batch mode the navigation icon cancels selection instead of closing the screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { setNormal() }
        findViewById<Toolbar>(R.id.toolbar).menu.getItem(0).title = "确定催租"
    }

    override fun showContentDataRefresh(t: CommonResponse<NoticeResponse>, pageNum: Int) {
        super.showContentDataRefresh(t, pageNum)
        // Newly loaded items arrive without the current checkShow value, so it is reapplied after
        // each page.
        refreshCheckBox()
    }

    override fun showContentDataMore(t: CommonResponse<NoticeResponse>, pageNum: Int) {
        super.showContentDataMore(t, pageNum)
        refreshCheckBox()
    }

    private fun refreshCheckBox() {
        // Writes the flag into all loaded items and redraws the whole list.
        baseQuickAdapter.data.forEach {
            it.checkShow = mIsCheckShow
        }
        baseQuickAdapter.notifyDataSetChanged()
    }

    override fun addDefaultDecoration(): Boolean {
        return false
    }

    override fun addSearchAction(): Boolean {
        return true
    }

    /**
     * False means normal mode; true means batch selection.
     */
    private var mIsCheckShow: Boolean = false

}
