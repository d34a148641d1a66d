package com.brarato.modules.billcenter.ui.activity

import com.brarato.ext.getInt
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.ui.form.CreateBillRefundForm

/**
 * The settlement of a refund bill of the contract "contractId": "paymentType" 4 (退租) and 7
 * (退定) settle its fee rows, 11 its deposit. Sends the rows left as prList, the ids of the rows
 * deleted as delPrmIdList.
 */
class BillRefundActivity : BillReceivablesActivity() {
    private val paymentType by lazy { intent.getInt("paymentType") }
    private val contractId by lazy { intent.getInt("contractId").toLong() }
    private var response: PaymentRefundResponse? = null
    private val deleted = mutableListOf<Long>()

    override fun load() =
        if (paymentType == 11) presenter.getPaymentRefundDepositInfo(contractId) else presenter.getPaymentRefundInfo(contractId)

    override fun createFormRefund(response: PaymentRefundResponse) {
        this.response = response
        CreateBillRefundForm().create(form, response, paymentType != 7) { deleted += it }
    }

    override fun submit(values: HashMap<String, Any>) {
        values.keys.removeAll { it.endsWith("_dispose") || it == CreateBillRefundForm.ELEMENT_TOTAL_AMOUNT }
        values["prList"] = response?.prList.orEmpty()
        values["delPrmIdList"] = deleted
        values["contractId"] = contractId
        values["paymentType"] = paymentType
        if (paymentType == 11) presenter.submitRefundDepositReceived(values) else presenter.submitRefund(values)
    }
}
