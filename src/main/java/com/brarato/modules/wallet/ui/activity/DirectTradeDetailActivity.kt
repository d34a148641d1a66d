/*
 * Shows a read-only bill detail form for the DirectTradeItem passed in the launching intent, and
 * hides the base form's bottom button. Each field becomes a disabled TextElement. The
 * confirmation-state row is coloured by state and is clickable. Tapping it opens a confirmation
 * dialog whose positive button hands the item to ConfirmReceiveCallback.
 */
package com.brarato.modules.wallet.ui.activity

import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.R
import com.brarato.base.utils.ViewUtils
import com.brarato.form.model.Element
import com.brarato.form.model.TextCharSequenceElement
import com.brarato.form.model.TextElement
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.widget.BottomButton

class DirectTradeDetailActivity : BaseForm2Activity() {

    /**
     * Read on first access from the "directTradeItem" extra. A missing extra gives null, and the
     * cast then throws.
     */
    private val directTradeItem by lazy { intent.getSerializableExtra("directTradeItem") as DirectTradeItem }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(title = "账单详情")
        val bottomButton = findViewById<BottomButton>(R.id.bottomBtn)
        bottomButton.visibility = View.GONE
        createForm(directTradeItem)
    }

    private fun createForm(item: DirectTradeItem) {
        val billInfo = ArrayList<Element<*>>()
        // Only tradeItemType 1 shows the rent bill label. Every other value, including unexpected
        // ones, shows the meter recharge label.
        billInfo.add(TextElement.disable("类型", if (item.tradeItemType == 1) "租金账单" else "仪表充值"))
        billInfo.add(TextElement.disable("租客", item.firstName))
        billInfo.add(TextElement.disable("地址", item.addressFull))
        // Amounts are printed with plain toString plus the yuan suffix, so no rounding or digit
        // formatting is applied.
        billInfo.add(TextElement.disable("订单金额", item.orderAmount.toString() + "元"))
        billInfo.add(TextElement.disable("手续费", item.fee.toString() + "元"))
        billInfo.add(TextElement.disable("实收金额", item.receiveAmount.toString() + "元"))
        billInfo.add(TextElement.disable("付款时间", item.payTimeStr))
        billInfo.add(TextElement.disable("支付方式", item.paySubChannelStr))
        billInfo.add(TextElement.disable("打款时间", item.settlementTimeStr))
        billInfo.add(TextElement.disable("打款状态", item.statusStr))
        // confirmState 1 wraps the text in red (#D72D3C), and any other value uses grey (#888888).
        // fromHtml turns the font markup into styled text for the row.
        val confirmStateStr = ViewUtils.fromHtml((if (item.confirmState == 1) "<font color='#D72D3C'>" else "<font color='#888888'>") + item.confirmStateStr + "</font>")
        // The click handler does not check confirmState, so the dialog opens in either state.
        billInfo.add(TextCharSequenceElement.createInstance(null).setTitle("核销状态").setValue(confirmStateStr).onClick {
            // Ask for confirmation before marking the payment as received
            MaterialDialog.Builder(this)
                    .content("确认核销?")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(ConfirmReceiveCallback(this, item))
                    .show()
        })
        // The built list replaces the form's elements in a single call, in the order added above.
        form.replaceElements(billInfo)
    }
}
