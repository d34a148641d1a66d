/*
 * Lists the direct-channel payments by filling in three hooks of the filtered-list base: the
 * request built from the filter map, the rows taken from each response page, and the row adapter.
 * A tap passes the tapped row itself to the detail screen under the key "directTradeItem".
 */
package com.brarato.modules.wallet.ui.fragment

import android.view.View
import com.brarato.base.net.Net
import com.brarato.modules.wallet.service.api.DirectTradeService
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.brarato.modules.wallet.ui.activity.DirectTradeDetailActivity
import com.brarato.modules.wallet.ui.adapter.DirectTradeAdapter
import com.brarato.service.entity.response.CommonResponse
import com.brarato.ui.base.list.BaseListWithFilterFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import org.jetbrains.anko.startActivity

/** 直连对账: the payments received through the direct channel; a row opens its detail. */
class OldDirectTradeFragment : BaseListWithFilterFragment<CommonResponse<DirectTradeItem>, DirectTradeItem>() {

    /**
     * The map comes from the base class and is passed on unchanged as the query of the request.
     */
    override fun getContentObservable(map: Map<String, Any>): Observable<CommonResponse<DirectTradeItem>> =
            Net.rxRetrofit.create(DirectTradeService::class.java).getDirectTrades(map)

    /**
     * Only the rows of the page are handed back; its count and page fields are not read here.
     */
    override fun getObservableResponseList(t: CommonResponse<DirectTradeItem>): MutableList<DirectTradeItem> = t.data

    override fun getContentAdapter(): BaseQuickAdapter<DirectTradeItem, BaseViewHolder> = DirectTradeAdapter()

    // The row opened is reloaded on return, so a payment confirmed on the detail page shows it.
    override fun isNeedRefreshByPosition() = true

    override fun onItemClickListener(adapter: BaseQuickAdapter<DirectTradeItem, BaseViewHolder>, view: View, position: Int) {
        // The row is read from the adapter's current data at the tapped position, so the detail
        // screen gets the object that is shown now.
        fragmentContext.startActivity<DirectTradeDetailActivity>("directTradeItem" to adapter.data[position])
    }
}
