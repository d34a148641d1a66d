package com.brarato.modules.wallet.ui.adapter

import androidx.core.content.ContextCompat
import com.brarato.R
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** A row of the direct-channel payments: tenant, address, amount received and confirm state. */
class DirectTradeAdapter : BaseQuickAdapter<DirectTradeItem, BaseViewHolder>(R.layout.item_trade_recorder_layout) {

    override fun convert(helper: BaseViewHolder, item: DirectTradeItem) {
        helper.setText(R.id.tv_trade_type, if (item.tradeItemType == 1) "租金账单" else "仪表充值")
                .setText(R.id.tv_trade_desc, listOfNotNull(item.firstName, item.addressFull).joinToString(" "))
                .setText(R.id.tv_trade_time, item.payTimeStr)
                .setText(R.id.tv_trade_amount, "${item.receiveAmount}元")
                .setText(R.id.tv_trade_status, item.confirmStateStr)
                // confirmState 1 is not confirmed yet, shown in red as on the detail page.
                .setTextColor(R.id.tv_trade_status, if (item.confirmState == 1) 0xFFD72D3C.toInt()
                        else ContextCompat.getColor(mContext, R.color.fontLight))
    }
}
