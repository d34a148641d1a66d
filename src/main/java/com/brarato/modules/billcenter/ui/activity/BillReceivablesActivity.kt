/*
 * Open so subclasses can replace load and submit. The presenter gets this activity for each of its
 * three arguments, fetches the bill, and answers through the BillSettlementView methods.
 * createFormReceivable keeps the bill and builds the form, and submit later reads the form back
 * against that bill's rows.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getInt
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter
import com.brarato.modules.billcenter.service.presenter.view.BillSettlementView
import com.brarato.modules.billcenter.ui.form.CreateBillReceivablesForm
import kotlinx.android.synthetic.main.activity_rent_info.*

/**
 * 收款 / 付款 of the bill "paymentId": how much of each open fee row is settled now, what becomes
 * of the rest, when, how and by whom. Sends the rows as prList of {id, amount, disposeType}.
 */
open class BillReceivablesActivity : BaseActivity(), BillSettlementView {
    // Lazy, so the form is built on first use, after the layout is set.
    protected val form by lazy { Form(this, recyclerView) }
    protected val presenter by lazy { BillSettlementPresenter(this, this, this) }
    // Set only when the bill arrives; a submit before that sends an empty prList.
    private var response: PaymentInfoResponse? = null

    override fun buildView() = R.layout.activity_rent_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("")
        cancelBtn.setVisible(false)
        saveBtn.text = "提交"
        // Submits only when every rule passes.
        saveBtn.onClick {
            if (!form.extIsNotValid()) submit(form.getValues(false))
        }
        load()
    }

    protected open fun load() = presenter.getPaymentInfo(intent.getInt("paymentId").toLong())

    protected open fun submit(values: HashMap<String, Any>) {
        // The form holds each row's amount under the row id and its choice for the rest under
        // "<id>_dispose". Rows without an id key are skipped. remove takes both keys out, so they
        // are not also sent at the top level: {"12": 300, "12_dispose": 1, "remark": r} becomes
        // prList [{id 12, amount 300, disposeType 1}] plus remark.
        val records = response?.recordList.orEmpty().filter { values.containsKey(it.id.toString()) }.map {
            mapOf("id" to it.id, "amount" to values.remove(it.id.toString()), "disposeType" to values.remove("${it.id}_dispose"))
        }
        values["prList"] = records
        // The bill id is always sent in the body as well.
        values["paymentId"] = intent.getInt("paymentId")
        presenter.submitReceivable(values)
    }

    override fun showTitleName(hasPay: Int) {
        supportActionBar?.title = when (hasPay) {
            1 -> "收款"
            2 -> "付款"
            else -> if (intent.getInt("paymentType") == 7) "退定结算" else "退租结算"
        }
    }

    override fun createFormReceivable(response: PaymentInfoResponse) {
        this.response = response
        CreateBillReceivablesForm().create(form, response)
    }

    // This screen draws no refund form.
    override fun createFormRefund(response: PaymentRefundResponse) = Unit

    override fun showSubmitSuccessDialog() {
        TipDialog(this).showTip("提交成功", "账单已处理") {
            // The result is set only when the user closes the tip.
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // The form is cleaned up before the activity's own teardown.
        form.onDestroy()
        super.onDestroy()
    }
}
