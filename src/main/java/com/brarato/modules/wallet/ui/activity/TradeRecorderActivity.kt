/*
 * Shows all trade records as a paged, filterable list built on BaseListWithFilterActivity. Each
 * page is fetched through WalletService.getTradeRecorder with the current requestMap. On create,
 * the activity registers with EventBus, hides the bottom bar and loads the department tree. The
 * toolbar menu opens PopTradeRecorder, which gets requestMap and that tree. An ActivityEvent
 * carrying EVENTBUS_FILTER_TRADE_RECORDER replaces requestMap and reloads from the first page.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.widget.popupwindow.PopupWindowManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.filter.DropDownMenu
import com.brarato.modules.wallet.service.api.WalletService
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.modules.wallet.ui.adapter.TradeRecorderAdapter
import com.brarato.modules.wallet.ui.popupwindow.PopTradeRecorder
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.DepartLevel
import com.brarato.ui.base.list.BaseListWithFilterActivity
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能描述：全部交易账单
 */
class TradeRecorderActivity : BaseListWithFilterActivity<CommonResponse<TradeResponse>, TradeResponse>() {

    /**
     * Stays null until getDepartLevel completes, so a popup opened earlier receives null.
     */
    private var departLevels: List<List<DepartLevel>>? = null
    /**
     * Holds the most recent filter popup so onDestroy can dismiss it.
     */
    private var popupWindow: PopupWindow? = null

    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<TradeResponse>> {
        return Net.rxRetrofit.create(WalletService::class.java)
                .getTradeRecorder(map)
    }

    /**
     * The page items are the data list unwrapped from CommonResponse.
     */
    override fun getObservableResponseList(t: CommonResponse<TradeResponse>): MutableList<TradeResponse> {
        return t.data
    }

    override fun getAdapter(): BaseQuickAdapter<TradeResponse, BaseViewHolder> {
        return TradeRecorderAdapter(R.layout.item_trade_recorder_layout)
    }

    override fun isNeedRefreshByPosition(): Boolean {
        return true
    }

    override fun setTitleName(): String {
        return "全部账单"
    }

    override fun addSearchAction(): Boolean {
        return true
    }

    override fun showDropDownMenu(dropDownMenu: DropDownMenu, requestMap: Map<String, Any>): Boolean {
        return false
    }

    override fun onItemClickListener(adapter: BaseQuickAdapter<TradeResponse, BaseViewHolder>, view: View, position: Int) {
        // Only rows with tradeType 1 open the detail screen; taps on any other row do nothing.
        if (adapter.data[position].tradeType == 1) {
            WalletInformationActivity.actionStart(this, adapter.data[position])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy. The pair must stay balanced, because
        // EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this)
        val rlBottom = findViewById<RelativeLayout>(R.id.rlBottom)
        rlBottom.visibility = View.GONE

        getDepartLevel()
    }

    override fun addDefaultDecoration(): Boolean {
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_item, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.itemSingle -> showPopFilter()
        }
        return true
    }

    private fun getDepartLevel() {
        val hashMap = HashMap<String, Any>()
        hashMap["showEmployee"] = 1
        hashMap["leafEmployee"] = 1
        hashMap["selfLimit"] = 1
        loading {
            val response = Net.jsonRetrofit.create(WalletService::class.java)
                    .getDepartLevel(hashMap)
            getDepartLevelSucceed(response)
        }
    }

    private fun getDepartLevelSucceed(departLevels: List<List<DepartLevel>>) {
        this.departLevels = departLevels
    }

    /**
     * Builds a new popup on every menu tap from the current requestMap and departLevels, anchored
     * at the top of the toolbar.
     */
    private fun showPopFilter() {
        popupWindow = PopupWindowManager.getInstance().showPop(
                PopTradeRecorder(this, requestMap, departLevels),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                findViewById<Toolbar>(R.id.toolbar),
                Gravity.TOP,
                0, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(event: ActivityEvent) {
        // Events with any other message are ignored.
        if (event.message != EventBusEnum.EVENTBUS_FILTER_TRADE_RECORDER) return
        // The payload becomes null if it is not a Map, if any key is not a String, or if any value
        // is null. Example: a map with type=1 passes, while one with type=null is dropped as a
        // whole.
        val eventObject: Map<String, Any>? = event.`object`.let {
            event.`object` as? Map<String, Any>?
        }?.takeIf {
            it.keys.all { key -> key is String } && it.values.all { value -> value != null }
        }
        // Cleared before putAll so that filters missing from the new event do not linger. A
        // rejected payload leaves no filters at all.
        requestMap.clear()
        eventObject?.let { requestMap.putAll(it) }
        // Reloads from page one with the new filters.
        refreshFirstPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dismissing the popup here keeps its window from outliving the activity.
        if (popupWindow != null) popupWindow!!.dismiss()
    }
}
