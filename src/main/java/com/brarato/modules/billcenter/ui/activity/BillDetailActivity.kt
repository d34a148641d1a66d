/*
 * Shows one bill, chosen by the id passed in the intent, and runs the actions on it: paying or
 * collecting, reminding, paying on someone's behalf, revoking, editing, changing the deadline,
 * voiding, splitting and printing. getBillInfo fetches the bill and its payment records through
 * BillService and hands both to BillDetailForm. It then reconfigures every action button from the
 * response and stores info, isCollect and paymentType, which the more-menu callbacks read later.
 * Almost every action ends by calling getBillInfo again, either right after its request or when a
 * launched screen returns. Pausing and resuming notify the Flutter side so that its bill list can
 * update.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.billy.android.swipe.SmartSwipeRefresh
import com.printer.SearchBtActivity
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.getInt
import com.brarato.ext.makeCallByDial
import com.brarato.ext.onClick
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.modules.billcenter.BillPermission
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.ui.form.BillDetailForm
import com.brarato.modules.billcenter.ui.pop.ChangeDateDialog
import com.brarato.modules.billcenter.ui.pop.MoreMenu
import com.brarato.utils.pull

import faraday.openFlutter
import faraday.bridge.FlutterRoute
import faraday.utils.notifyFlutter
import faraday.utils.NotificationKey

import kotlinx.android.synthetic.main.activity_bill_detail.*

import org.jetbrains.anko.intentFor

import retrofit2.create

import unnamed.WarningDialog

class BillDetailActivity : BaseActivity(), MoreMenu.OnMenuClickListener {
    private val form: BillDetailForm by lazy { BillDetailForm(this, billRecycler) }
    /**
     * Falls back to -1 when the intent has no paymentId extra; lazy, so the intent is read only on
     * first use.
     */
    private val paymentId by lazy { intent.getInt("paymentId", -1) }
    private var refresh: SmartSwipeRefresh? = null

    override fun buildView() = R.layout.activity_bill_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("详情")

        moreBtn.onClick { showMoreMenu() }
        // Pull-to-refresh reloads without the blocking indicator; the returned handle is kept so
        // getBillInfo can end the refresh animation.
        refresh = billRecycler.pull { getBillInfo(false) }

        form.setOnRefresh { getBillInfo(true) }
        getBillInfo(true)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so changes made in other screens appear; on first start this
        // follows the load already made in onCreate.
        getBillInfo(true)
        notifyFlutter(NotificationKey.UpdateBillList)
    }

    override fun onPause() {
        super.onPause()
        notifyFlutter(NotificationKey.UpdateBillList)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bill_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Print and call do nothing useful until a first load has set info.
            R.id.print -> info?.let { printBill(it) }
            R.id.call -> makeCallByDial(info?.mobilePhone)
        }
        return true
    }

    var info: PaymentInfoResponse? = null
    var isCollect = false
    private var paymentType = 0

    /**
     * The flag decides whether the loading wrapper shows an indicator; the two requests run in
     * sequence, and if either throws, the steps below are skipped, leaving the form and buttons as
     * they were.
     */
    internal fun getBillInfo(loading: Boolean) {
        loading(loading) {
            val payService = Net.jsonRetrofit.create<BillService>()
            val payid = paymentId.toLong()
            val info = payService.getPaymentInfo(payid)
            val record = payService.getPaymentPays(payid)

            // hasPay == 1 marks a collection; this must be set before the set*Btn calls because
            // they read isCollect.
            isCollect = info.hasPay == 1
            paymentType = info.paymentType
            refresh?.finished(true)
            form.create(info, record)
            setPayByOtherBtn(info)
            setPromptBtn(info)
            setPayBtn(info)
            setCancelVoidBtn(info)
            btnLayout.setVisible(info.status == 2)
            // Assigned last, so menu callbacks keep seeing the previous bill until the whole
            // update has run.
            this@BillDetailActivity.info = info
        }
    }

    //支付
    private fun setPayBtn(info: PaymentInfoResponse) {
        payBtn.text = if (isCollect) "收款" else "付款"
        payBtn.onClick {
            // Permission depends on both the direction and the payment type.
            if (!BillPermission.canOperate(isCollect, info.paymentType)) {
                toast("暂无该操作权限，如有需要，请联系管理员")
                return@onClick
            }

            // A split bill asks for confirmation first, since an offline payment cancels the
            // split.
            if (info.splitStatus == 1) {
                WarningDialog.show(
                    this,
                    "线下收款成功后，将取消该账单的拆分设置，是否继续收款？"
                ) { toPay(info) }
            } else {
                toPay(info)
            }
        }
    }

    internal fun toPay(info: PaymentInfoResponse) =
        when (info.paymentType) {
            // Types 4, 7 and 11 open the refund screen and every other type opens the receivables
            // screen; for example paymentType 7 opens BillRefundActivity.
            4, 7, 11 -> toBillRefundActivity()
            else -> toBillReceivablesActivity()
        }

    //退款
    private fun toBillRefundActivity() {
        val data = intentFor<BillRefundActivity>(
            "paymentType" to info?.paymentType,
            "contractId" to info?.contractId
        )
        // Reloads whatever result the refund screen returns.
        startForResult(data) { _, _ -> getBillInfo(true) }
    }

    //收付
    private fun toBillReceivablesActivity() {
        val data = intentFor<BillReceivablesActivity>("paymentId" to paymentId)
        startForResult(data) { _, _ -> getBillInfo(true) }
    }

    //催租
    private fun setPromptBtn(info: PaymentInfoResponse) {
        promptBtn.setVisible(BillPermission.canPrompt() && isCollect)

        // Disabled when remStatus is 2 or exactly 3 reminders are counted; remCount 2 with
        // remStatus 1 leaves it enabled.
        if (info.remStatus == 2 || info.remCount == 3) {
            promptBtn.isEnabled = false
            promptBtn.text = "已催租"
        } else {
            promptBtn.isEnabled = true
            promptBtn.text = "催租"
        }
        promptBtn.onClick {
            // On success the button is marked locally, without fetching the bill again.
            promptClick(this, info) {
                promptBtn.text = "已催租"
                promptBtn.isEnabled = false
            }
        }
    }

    //帮他人支付
    private fun setPayByOtherBtn(info: PaymentInfoResponse) {
        // Shown only for collections whose contractId is nonzero.
        payByOtherBtn.setVisible(isCollect && info.contractId != 0)
        payByOtherBtn.onClick {
            openFlutter(FlutterRoute.HelpPayPage(info.id))
        }
    }

    //撤销
    private fun setCancelVoidBtn(info: PaymentInfoResponse) {
        val canCancel = BillPermission.canCancel()
        cancelVoidBtn.setVisible(info.status == 6 && canCancel)
        cancelVoidBtn.onClick { revokeBill() }
    }

    //撤销账单
    internal fun revokeBill() {
        // After revoking, reloads without a second indicator, since this wrapper already shows
        // one.
        loading {
            Net.jsonRetrofit.create<BillService>()
                .revokeBill(paymentId)
            showMsg("操作成功")
            getBillInfo(false)
        }
    }

    //更多
    private fun showMoreMenu() {
        // Menu items follow fixed paymentType sets: type 6 gets change-date but not edit, and type
        // 9 gets edit but not change-date.
        val hasEdit = arrayOf(1, 2, 4, 5, 9, 10).contains(paymentType)
        val hasChangeDate = arrayOf(1, 2, 4, 6, 7, 11, 12, 13).contains(paymentType)
        // info is null before the first load, which makes this false.
        val hasSplit = info?.canSplit == 1

        MoreMenu(
            this,
            hasEdit,
            hasChangeDate,
            hasSplit
        ).show(this)
    }

    override fun editBill() {
        if (!BillPermission.canEdit(paymentType)) {
            toast("暂无该操作权限，如有需要，请联系管理员")
            return
        }
        info?.let {
            if (it.splitStatus == 1) {
                WarningDialog.show(this, "编辑账单后，将取消该账单的拆分设置，是否继续编辑？") { toEditBill() }
            } else {
                toEditBill()
            }
        }
    }

    private fun toEditBill() {
        val data = intentFor<BillEditActivity>(
            "paymentId" to paymentId,
            "contractId" to info?.contractId,
            "paymentType" to paymentType
        )
        // Unlike the refund screen, only RESULT_OK triggers a reload.
        startForResult(data) { resultCode, _ -> if (resultCode == Activity.RESULT_OK) getBillInfo(true) }
    }

    override fun changeDate() {
        val canChangeDate = BillPermission.canChangeDate(paymentType)

        if (!canChangeDate) {
            toast("暂无该操作权限，如有需要，请联系管理员")
            return
        }

        // The dialog starts from the current deadline, and the chosen value is sent as the
        // deadLine field of a map.
        ChangeDateDialog(this, info?.deadLine).show {
            loading {
                val map = hashMapOf<String, Any>("deadLine" to it)
                Net.jsonRetrofit.create<BillService>()
                    .changeDeadline(info?.id ?: -1, map)
                toast("修改成功")
                getBillInfo(false)
            }
        }
    }

    override fun voidBill() {
        if (!BillPermission.canVoid()) {
            toast("暂无该操作权限，如有需要，请联系管理员")
            return
        }
        // The request runs only when the confirming button is pressed.
        TipDialog(this).show("", "是否作废？", "否", "是") {
            loading {
                Net.jsonRetrofit.create<BillService>()
                    .voidBill(paymentId)
                showMsg("作废成功")
                getBillInfo(false)
            }
        }
    }

    override fun splitBill() {
        info?.let {
            // Uses the first split entry's amount, or 0 when the list is null or empty; all
            // amounts are widened to Double for the Flutter route.
            val splitAmount = it.splitList?.firstOrNull()?.amount ?: 0.0f
            openFlutter(FlutterRoute.BillSplitPage(it.id, it.payment.toDouble(), it.rentAmount.toDouble(), splitAmount.toDouble()))
        }
    }

    //打印
    private fun printBill(info: PaymentInfoResponse) {
        val intent = intentFor<SearchBtActivity>()
        // Opens the Bluetooth search screen; printResult builds the handler that receives its
        // result, given this bill.
        startForResult(intent, printResult(info))
    }

    override fun onDestroy() {
        // The form is released before the base class tears the activity down.
        form.destroy()
        super.onDestroy()
    }
}
