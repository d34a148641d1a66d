/*
 * Builds a bill's detail screen as a list of form elements and handles the edits started from it.
 * create takes the bill info and its payment records, stores the payment type, rebuilds the
 * element list from scratch and hands it to the Form that drives the RecyclerView. Remark edits go
 * through a result-returning screen and then a network call. Image changes upload the files and
 * then save their JSON list. Both notify the Flutter side so its bill list reloads, and the split
 * and contract actions open Flutter pages.
 */
package com.brarato.modules.billcenter.ui.form

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.net.network
import com.brarato.base.net.Net
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.toast
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.ext.formatNum
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.modules.RemarkActivity
import com.brarato.modules.billcenter.BillPermission
import com.brarato.modules.billcenter.constant.BillStatus
import com.brarato.modules.billcenter.service.api.BillEditApi
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentPaysResponse
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.BillParticularsElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.PairElement
import com.brarato.ui.form.TxtElement

import faraday.openFlutter
import faraday.bridge.FlutterRoute
import faraday.utils.FaradayMedia
import faraday.utils.notifyFlutter
import faraday.utils.NotificationKey

import io.reactivex.functions.Consumer

import org.jetbrains.anko.intentFor

class BillDetailForm(val context: FragmentActivity, recyclerView: RecyclerView) {
    private val form =
        Form(context, recyclerView)
    private val elements = ArrayList<Element<*>>()
    /**
     * Set in create and read afterwards by showImg, showRemark and the permission check in
     * editRemark; it stays 0 until create runs.
     */
    private var paymentType: Int = 0
    /**
     * Optional callback run after a remark save; image uploads do not call it.
     */
    private var onRefresh: (() -> Unit)? = null

    fun create(info: PaymentInfoResponse, pays: PaymentPaysResponse) {
        val isPay = info.status == 2

        // Must be stored before the remark and image rows below, because their hidden flags read
        // it through showRemark and showImg.
        paymentType = info.paymentType

        // Cleared so that a second create call replaces the earlier rows instead of appending to
        // them.
        elements.clear()

        val title =
            if (info.firstName != null) info.typeName + "·" + info.firstName else info.typeName
        // When status is 2, the header shows leftPayment in the yellow label colour; otherwise it
        // shows the full payment.
        val amount = if (isPay) info.leftPayment else info.payment
        // hasPay 1 gives a '+' prefix and any other value gives '-', so a payment of 120 with
        // hasPay 0 reads as '-' followed by formatNum(120).
        val value = "${if (info.hasPay == 1) '+' else '-'}${formatNum(amount)}"
        val color = if (isPay) R.color.labelYellow else R.color.fontLight
        // The split tip goes first, above the amount header, and appears only when splitStatus is
        // 1. Its click passes the first split amount, or 0 when there is none.
        if (info.splitStatus == 1) {
            elements += BillSplitElement().setAmount(info.splitList?.first()?.amount)
                .onClick {
                    splitBill(
                        info.id,
                        info.payment,
                        info.rentAmount,
                        info.splitList?.first()?.amount ?: 0f
                    )
                }
        }
        elements += AmountHeadElement().setStatus(BillStatus.getName(info.status), color)
            .setAddress(info.address)
            .setContractVisible(info.contractId != 0)
            .onContractDetail { contractDetail(info.contractId) }
            .setTitle(title)
            .setValue(value)

        addDetailElement(info)
        addBillElements(info)
        addDoneElements(pays)
        addVoidElements(info)

        elements += DividerElement.gap()
        elements += TextAreaElement.createInstance("remark")
            .setSubText("编辑").setDrawableEnd(R.drawable.ic_right)
            .setMinLine(3).setMaxLine(3)
            .onAction(object : TextAreaElement.ClickAction {
                override fun onClick(element: TextAreaElement) {
                    editRemark(info.id, element)
                }
            })
            .setValue(info.remark)
            .disable(true)
            .hidden(!showRemark())
            .setTitle("账单备注")
        elements += DividerElement.gap()
        val images = FaradayMedia.fromServer(info.enclosure)
        elements += ImageSelectorElement("enclosureImages")
            .setMaxImageSize(9).setTitle("附件照片")
            .setValue(images)
            .disable(false).hidden(!showImg())
            .valueChange(Consumer {
                // A null value from the selector is sent as an empty list.
                uploadImages(info.id, it.value ?: arrayListOf())
            })
        elements += DividerElement.bottom()
        // The whole list is swapped in at once, so rows render in the order they were appended
        // above.
        form.replaceElements(elements)
    }

    private fun addDetailElement(info: PaymentInfoResponse) {
        elements += TxtElement.lightTitle("账单明细")
        info.recordList?.forEach {
            elements += BillParticularsElement(it)
        }
        // The title was just added, so the list is never empty here. With no records the title
        // itself loses its decoration; otherwise the last record does.
        elements[elements.size - 1].setDecoration(false)
    }

    private fun addBillElements(info: PaymentInfoResponse) {
        val amount = NumberUtils.formatNum(info.payment)
        val recePay = NumberUtils.formatNum(info.recePayment)
        // hasPay 1 switches every label in this section to the receivable wording; any other value
        // switches them to the payable wording.
        val pay = if (info.hasPay == 1) "应收" else "应付"
        val pDone = if (info.hasPay == 1) "已收" else "已付"
        elements += TxtElement.lightTitle(pay)
        elements += DividerElement.space(8f)
        elements += PairElement.label("${pay}总额", amount)
        elements += PairElement.label("${pDone}总额", recePay)
        elements += PairElement.label("${pay}款日", info.deadLine)
        elements += DividerElement.space(8f)
    }

    private fun addDoneElements(pays: PaymentPaysResponse) {
        val data = pays.data
        if (!data.isNullOrEmpty()) {
            elements += TxtElement.lightTitle("已完成")
            data.forEach {
                val hasPay = if (it.hasPay == 1) "收款" else "付款"
                // Only rows whose status text equals the pending-approval string are coloured
                // yellow.
                val color = if (it.statusStr == "待审批") R.color.labelYellow else R.color.fontLight
                elements += DividerElement.space(8f)
                elements += PairElement.label("创建时间", it.payDateStr)
                elements += PairElement.label(hasPay + "方式", it.receTypeStr ?: "")
                elements += PairElement.label(hasPay + "明细", "¥${NumberUtils.formatNum(it.amount)}")
                elements += PairElement.label("审批状态", it.statusStr).setValueColor(color)
                elements += DividerElement.space(8f).setDecoration(true)
            }
            // The last record ends with a spacer that was given decoration, and this removes it so
            // the section does not close with a line.
            elements[elements.size - 1].setDecoration(false)
        }
    }

    private fun addVoidElements(info: PaymentInfoResponse) {
        // The void section is added only when status is 6.
        if (info.status == 6) {
            elements += TxtElement.lightTitle("作废信息")
            elements += DividerElement.space(8f)
            elements += PairElement.label("作废时间", info.wasteDate)
            elements += PairElement.label("操作人", info.operateAccount)
            elements += DividerElement.space(8f)
        }
    }


    private fun editRemark(id: Int, element: TextAreaElement) {
        // The permission check uses the paymentType stored by create and runs before the remark
        // screen opens.
        if (!BillPermission.canEdit(paymentType)) {
            toast("暂无该操作权限，如有需要，请联系管理员")
            return
        }
        val intent = context.intentFor<RemarkActivity>(
            "title" to "账单备注",
            "remark" to element.value
        )
        // The callback gets the result code and the data intent. A cancelled result or a null
        // intent leaves the remark untouched, while a missing extra saves an empty remark.
        context.startForResult(intent) { i, r ->
            if (i == Activity.RESULT_OK && r != null) {
                val remark = r.getStringExtra("remark") ?: ""
                updateRemark(id, remark)
            }
        }
    }

    private fun updateRemark(id: Int, remark: String) {
        // Inside the loading block, the success message, the refresh callback and the Flutter
        // notification come after putRemark, so they run only once that call returns without
        // throwing.
        context.loading {
            Net.jsonRetrofit.create(BillEditApi::class.java)
                .putRemark(id, mapOf("description" to remark))
            showMsg("保存成功")
            onRefresh?.invoke()
            notifyFlutter(NotificationKey.UpdateBillList)
        }
    }

    private fun uploadImages(id: Int, arrs: List<FaradayMedia>) {
        context.network {
            // The files are uploaded first, and each returned map is turned into a JSON object by
            // imgJson.
            val urls = ImageManager.uploadAsync("bill_proof", arrs).map {
                imgJson(it)
            }
            // The objects are serialized into a single JSON array string, which is sent as the
            // enclosure field's value.
            val imgs = Gson().toJsonTree(urls).toString()
            Net.jsonRetrofit.create(BillEditApi::class.java)
                .putImages(id, mapOf("enclosure" to imgs))
            notifyFlutter(NotificationKey.UpdateBillList)
        }
    }

    /**
     * Copies the upload result's name entry into url and its fileName entry into fileName.
     */
    private fun imgJson(img: Map<String, Any?>): JsonObject {
        return JsonObject().apply {
            addProperty("url", img["name"] as String)
            addProperty("fileName", img["fileName"] as String)
        }
    }

    fun setOnRefresh(onRefresh: () -> Unit) {
        this.onRefresh = onRefresh
    }

    private fun contractDetail(contractId: Int) {
        context.openFlutter(FlutterRoute.ContractDetailPage(contractId, 0))
    }

    fun showImg(): Boolean {
        // 允许上传附件照片的账单类型
        return paymentType in listOf(1, 2, 4, 5, 11, 12, 6, 7, 8, 13)
    }

    fun showRemark(): Boolean {
        return paymentType != 3
    }

    private fun splitBill(id: Int, amount: Float, rentAmount: Float, firstAmount: Float) {
        // The bill amounts are widened to doubles for the Flutter page. Without the BILLFM_CF
        // permission, only a toast is shown.
        if (UserManager.hasPermission("BILLFM_CF")) {
            context.openFlutter(
                FlutterRoute.BillSplitPage(id, amount.toDouble(), rentAmount.toDouble(), firstAmount.toDouble())
            )
        } else {
            toast("暂无该操作权限，如有需要，请联系管理员")
        }
    }

    fun destroy() {
        // Call this when the host screen goes away so that the Form is released.
        form.onDestroy()
    }
}
