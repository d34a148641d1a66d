package com.brarato.modules.wallet.ui.adapter

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A row of the wallet trades: type, tenant and address, time, signed amount and status. */
class TradeRecorderAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<TradeResponse, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: TradeResponse) {
        // Type 1 is an income; every other type takes money out of the wallet.
        val income = item.tradeType == 1
        helper.setText(R.id.tv_trade_type, item.tradeTypeStr)
                .setText(R.id.tv_trade_desc, listOfNotNull(item.firstName, item.addressFull).joinToString(" "))
                .setText(R.id.tv_trade_time, item.createTime)
                .setText(R.id.tv_trade_amount, (if (income) "+" else "-") + item.amount)
                .setTextColor(R.id.tv_trade_amount, ContextCompat.getColor(mContext, if (income) R.color.alert else R.color.fontDark))
                .setText(R.id.tv_trade_status, item.statusStr)
    }
}
