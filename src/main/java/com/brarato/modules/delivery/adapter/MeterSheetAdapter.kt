/*
 * Shows the meter sheets for one delivery status and loads them through MeterApi, with that status
 * added to the request parameters. Each row shows estate plus address, first name and rent period,
 * and has a deliver button that is hidden once the sheet is delivered. Tapping the row opens the
 * detail screen and tapping the button opens the delivery screen. When either screen returns
 * RESULT_OK, the list calls refresh() and then the callback passed to onDelivered(), if one was
 * set.
 */
package com.brarato.modules.delivery.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.modules.delivery.DeliveryAfterActivity
import com.brarato.modules.delivery.MeterSheetDetailActivity
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.modules.delivery.bean.MeterSheet
import com.brarato.utils.BaseLoadAdapter
import com.brarato.utils.ViewHelper

class MeterSheetAdapter(val context: FragmentActivity, val status: Int) :
        BaseLoadAdapter<MeterSheet>(R.layout.item_meter_sheet) {

    private var onDelivered: (() -> Unit)? = null
    /**
     * Stores the callback and returns this adapter, so it can be chained after the constructor.
     */
    fun onDelivered(onDelivered: () -> Unit): MeterSheetAdapter {
        this.onDelivered = onDelivered
        return this
    }

    override fun convert(helper: ViewHelper, item: MeterSheet) {
        helper.containerView.findViewById<TextView>(R.id.deliverBtn).setVisible(!item.isDelivered)
        helper.containerView.findViewById<TextView>(R.id.deliverBtn).setTextColor(ThemeCache.getPrimary())
        helper.containerView.findViewById<TextView>(R.id.addressTxt).text = item.estateName + item.addressFull
        helper.containerView.findViewById<TextView>(R.id.nameTxt).text = item.firstName
        // Rent start and contract end are joined with a fixed separator, both as raw strings.
        helper.containerView.findViewById<TextView>(R.id.timeTxt).text = item.rentStart + " 至 " + item.conRentEnd
        helper.itemView.setOnClickListener {
            context.toDeliver<MeterSheetDetailActivity>(item)
        }
        helper.containerView.findViewById<TextView>(R.id.deliverBtn).setOnClickListener {
            context.toDeliver<DeliveryAfterActivity>(item)
        }
    }

    // Opens activity T with the sheet and waits for its result
    private inline fun <reified T> Context.toDeliver(data: MeterSheet) {
        val intent = Intent(this, T::class.java)
        intent.putExtra("data", data)
        // startForResult is called on the adapter's FragmentActivity field, not on the Context
        // receiver.
        this@MeterSheetAdapter.context.startForResult(intent) { code: Int, result: Intent? ->
            if (code == Activity.RESULT_OK) {
                refresh()
                // This runs after refresh(), so the caller hears of the result after the reload
                // has been started.
                onDelivered?.invoke()
            }
        }
    }

    override suspend fun network(): List<MeterSheet> {
        // The status from the constructor is put into the shared params on every load, before the
        // request is made.
        getParams().put("deliveryStatus", status)
        val api = Net.jsonRetrofit.create(MeterApi::class.java)
        return api.meterSheets(getParams()).data
    }
}
