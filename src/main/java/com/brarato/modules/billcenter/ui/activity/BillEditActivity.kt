/*
 * Loads a bill's records so the user can edit their amounts, add new records and save. onCreate
 * wires the shared adapter and calls getBillList, which picks an endpoint from paymentType and
 * passes the result to onBillResponse. onBillResponse fills the data list that the adapter
 * renders. Value edits and records added through BillAddActivity set hasChanged and recompute the
 * total. onSave sends every row plus the adapter's delList, then notifies Flutter and returns
 * RESULT_OK.
 */
package com.brarato.modules.billcenter.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.onKeyboardChange
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.formatNum
import com.brarato.ext.primary
import com.brarato.ext.startForResult
import com.brarato.modules.billcenter.service.api.BillEditApi
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.modules.billcenter.ui.adapter.BillEditAdapter
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import kotlinx.android.synthetic.main.activity_bill_edit.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 编辑账单
 **/
class BillEditActivity : BaseActivity() {
    /**
     * Defaults to 0 when the extra is missing; used by the non-refund fetch and by both save
     * requests.
     */
    private val paymentId by lazy {
        intent.getIntExtra("paymentId", 0)
    }

    /**
     * Only the refund fetches (paymentType 4, 7 and 11) load by this id.
     */
    private val contractId by lazy {
        intent.getIntExtra("contractId", 0)
    }

    /**
     * Chooses the fetch and save endpoints; isRefund treats 4, 7 and 11 as refund types.
     */
    private val paymentType by lazy {
        intent.getIntExtra("paymentType", 0)
    }

    override fun buildView(): Int {
        return R.layout.activity_bill_edit
    }

    /**
     * Set by value edits and added records; onBackPressed asks for confirmation only when true.
     */
    private var hasChanged = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑账单")
        saveBtn.setOnClickListener {
            onSave()
        }
        adapter.setOnValueChange {
            onValueChange()
        }
        recyclerView.adapter = adapter
        // When the keyboard hides, clearing focus from the list takes focus away from any input
        // row that still holds it.
        window.onKeyboardChange {
            if (!it) {
                recyclerView.clearFocus()
            }
        }
        getBillList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        menu?.findItem(R.id.add)?.title = "添加".primary
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        addBill()
        return true
    }

    private fun getBillList() = loading {
        val response = when (paymentType) {
            4, 7 -> {
                Net.jsonRetrofit.create(BillEditApi::class.java).getRefund(contractId)
            }
            11 -> {
                Net.jsonRetrofit.create(BillEditApi::class.java).getRefundDeposit(contractId)
            }
            else -> {
                Net.jsonRetrofit.create(BillEditApi::class.java).getPaymentInfo(paymentId)
            }
        }
        onBillResponse(response)
    }

    /**
     * True when the response marks the bill as 待付; it switches the labels and flips the sign of
     * the total.
     */
    private var isPayBill = false

    private fun onBillResponse(response: PaymentInfoResponse?) {
        if (response == null) return
        isPayBill = response.hasPay == 2 // 待付
        val isRefund = isRefund()
        // prList rows take amount as their leftPayment here, so refund rows later start editing
        // from their amount.
        response.prList?.forEach {
            it.leftPayment = it.amount
        }
        // Refund types show prList; all other types show recordList.
        val recordList = if (isRefund) response.prList else response.recordList
        tab2Txt.visibility = if (isRefund) View.INVISIBLE else View.VISIBLE
        if (isPayBill) {
            tab2Txt.text = "应付/已付"
            tab3Txt.text = "待付"
            totalNameTxt.text = "待付："
        } else {
            tab2Txt.text = "应收/已收"
            tab3Txt.text = "待收"
            totalNameTxt.text = "待收："
        }
        if (isRefund) {
            tab3Txt.text = "金额"
            totalNameTxt.text = "总额："
        }
        // editValue starts at leftPayment and is the working value that setTotalAmount sums and
        // onSave sends.
        recordList?.let {
            it.forEach {
                it.editValue = it.leftPayment
            }
            data.addAll(it)
        }
        adapter.setRefund(isRefund)
        adapter.notifyDataSetChanged()
        setTotalAmount()
    }

    private fun isRefund() = intArrayOf(4, 7, 11).contains(paymentType)

    private val data: MutableList<RecordListBean> = mutableListOf()

    /**
     * Built over the same data list, so rows added here appear after notifyDataSetChanged.
     */
    private val adapter by lazy {
        BillEditAdapter(paymentType, data)
    }


    private fun addBill() {
        // A new record defaults to the first row's rent period; both values are null when the list
        // is empty.
        val start = data.firstOrNull()?.rentStart
        val end = data.firstOrNull()?.rentEnd
        startForResult(
            AnkoInternals.createIntent(this, BillAddActivity::class.java, arrayOf("start" to start, "end" to end))
        ) { code, intent ->
            if (code == RESULT_OK && intent != null) {
                // BillAddActivity returns the new record as a JSON string in the "data" extra.
                val dataStr = intent.getStringExtra("data")
                val item = Gson().fromJson<RecordListBean>(dataStr, RecordListBean::class.java)
                data.add(item)
                adapter.notifyDataSetChanged()
                hasChanged = true
                setTotalAmount()
            }
        }
    }

    private fun onValueChange() {
        hasChanged = true
        setTotalAmount()
    }

    /**
     * Rows with hasPay == 1 add their editValue and all others subtract it. For example, 100
     * (hasPay 1) and 30 (hasPay 2) give 70, which a pay bill shows as -70.
     */
    private fun setTotalAmount() {
        var total = 0.0f
        data.forEach {
            if (it.hasPay == 1) {
                total += it.editValue
            } else {
                total -= it.editValue
            }
        }
        if (isPayBill) {
            total = -total
        }
        totalTxt.text = total.formatNum()
    }

    private fun onSave() {
        loading {
            // Each row is turned into a JSON tree, and editValue is written under "amount" for
            // refunds or "leftPayment" otherwise, replacing the bean's own field.
            val list = data.map {
                val element: JsonElement = Gson().toJsonTree(it)
                val jsonObject = element.asJsonObject
                jsonObject.remove(if (isRefund()) "amount" else "leftPayment")
                jsonObject.addProperty(if (isRefund()) "amount" else "leftPayment", it.editValue)
                jsonObject
            }
            // The payload also carries the ids the adapter recorded as deleted.
            val map = hashMapOf<String, Any>(
                "prList" to list,
                "delPrmIdList" to adapter.delList,
                "paymentId" to paymentId
            )
            if (isRefund()) {
                Net.jsonRetrofit.create(BillEditApi::class.java).editRefundBill(paymentId, map)
            } else {
                Net.jsonRetrofit.create(BillEditApi::class.java).editBill(paymentId, map)
            }
            // The success message, Flutter refresh and RESULT_OK come after the save request
            // inside the same loading block.
            showMsg("保存成功")
            notifyFlutter(NotificationKey.UpdateBillList)
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * With unsaved changes, leaving asks for confirmation first, and confirming discards the
     * edits.
     */
    override fun onBackPressed() {
        if (hasChanged) {
            TipDialog(this).show("离开当前页面，数据将不保存") {
                finish()
            }
        } else {
            finish()
        }
    }
}
