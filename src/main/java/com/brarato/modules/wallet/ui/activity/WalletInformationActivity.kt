/*
 * Reads one TradeResponse from the extra set by actionStart and lists its fields as disabled text
 * rows. The bottom button is hidden because the screen submits nothing.
 */
package com.brarato.modules.wallet.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.form.model.TextElement
import com.brarato.modules.wallet.service.enity.response.TradeResponse
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.widget.BottomButton
import org.jetbrains.anko.startActivity

/** 收入详情: the details of an income of the wallet, read only. */
class WalletInformationActivity : BaseForm2Activity() {

    /**
     * Expects the Serializable TradeResponse that actionStart puts under EXTRA_TRADE.
     */
    private val trade by lazy { intent.getSerializableExtra(EXTRA_TRADE) as TradeResponse }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("收入详情")
        // Hidden because the details are read only and there is nothing to submit.
        findViewById<BottomButton>(R.id.bottomBtn).visibility = View.GONE
        // Amounts print in Double's default form: 12.5 shows as 12.5元 and 100 as 100.0元.
        form.replaceElements(listOf<Element<*>>(
                TextElement.disable("类型", trade.tradeTypeStr),
                TextElement.disable("租客", trade.firstName),
                TextElement.disable("地址", trade.addressFull),
                TextElement.disable("金额", "${trade.amount}元"),
                TextElement.disable("手续费", "${trade.fee}元"),
                TextElement.disable("状态", trade.statusStr),
                TextElement.disable("时间", trade.createTime),
                TextElement.disable("备注", trade.remark)
        ))
    }

    companion object {
        private const val EXTRA_TRADE = "EXTRA_TRADE"

        /**
         * Passes the trade as a Serializable extra, which TradeResponse implements.
         */
        fun actionStart(context: Context, trade: TradeResponse) {
            context.startActivity<WalletInformationActivity>(EXTRA_TRADE to trade)
        }
    }
}
