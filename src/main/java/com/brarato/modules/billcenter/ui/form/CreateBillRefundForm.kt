/*
 * Builds a refund or deposit-return settlement form on a Form from a PaymentRefundResponse: an
 * optional account-info row, the paid-deposit row, one editable cost row per prList entry, a total
 * row, and payment-detail fields. Each cost row is tagged "<id>_dispose". The pickers and the
 * delete action find rows by that tag, change both the element and the shared list entry, then
 * call changeTotalMoney. changeTotalMoney rebuilds the total from the rows' edit values. The total
 * row's valueChange hides or shows the payment fields and sets whether the handler field is
 * locked, based on the sign of the total and preference locks.
 */
package com.brarato.modules.billcenter.ui.form

import android.content.Context
import android.view.Gravity
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.RichText
import com.brarato.ext.create
import com.brarato.ext.formatNum
import com.brarato.ext.getAlert
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextCharSequenceElement
import com.brarato.form.model.TextElement
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.ui.form.CostSettlementElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TextThreeElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.rule.CostSettlementRangeRule
import io.reactivex.functions.Consumer
import java.util.Date

class CreateBillRefundForm {

    /**
     * Adds elements in display order inside form.create. isPaymentRefund picks the labels and
     * whether the account row appears. removeMethod receives the id of a deleted cost item unless
     * that item's localTypeId is 2.
     */
    fun create(form: Form, response: PaymentRefundResponse, isPaymentRefund: Boolean, removeMethod: (id: Long) -> Unit) {
        form.create {
            // Only payment refunds get the account row; tapping it opens a dialog built from
            // response.
            if (isPaymentRefund) {
                add(DividerElement.gap())
                TextElement.createInstance(null)
                    .setTitle("支付账户信息")
                    .setValue("查阅 >")
                    .setDecoration(false)
                    .onClick(Consumer { showDialogAccountInfo(form.context, response) })
                    .also(::add)
            }
            add(DividerElement.gap())
            TextElement.createInstance(null)
                .setDecoration(false)
                .setValue(response.paidDeposit.toString())
                .setTitle(if (isPaymentRefund) "已付押金(元)" else "已收定金(元)")
                .also(::add)

            TxtElement.lightTitle(if (!isPaymentRefund) "退定结算" else "退租结算")
                .let(::add)

            TextThreeElement().setMidText("收支").setTitle("类别").setValue("金额(元)").let(::add)

            //部分退租/定的PrListBean数据
            val list = response.prList ?: mutableListOf()
            var total = 0.0
            // hasPay 1 adds the amount and any other value subtracts it; e.g. 500 with hasPay 1
            // and 200 with hasPay 2 give a total of 300.
            list.forEach { prListBean ->
                total += if (prListBean.hasPay == 1) prListBean.amount else -prListBean.amount

                // The "<id>_dispose" tag is how later lookups reach this row, so ids in the list
                // must not repeat.
                CostSettlementElement.createInstance("${prListBean.id}_dispose", prListBean)
                    .setTitleImgId(R.drawable.icon_del_item)
                    .setValueImgId(if (prListBean.hasPay == 1) R.drawable.money_add else R.drawable.money_reduce)
                    .setMidText(form.context.getString(if (prListBean.hasPay == 1) R.string.pay_in else R.string.pay_out))
                    .setClickable(false)
                    .setonMidClick { showMidPicker(form, list, prListBean) }
                    .setonTitleClick { showTitlePicker(form, list, prListBean) }
                    .setonTitleDelClick { delItem(form, list, prListBean, removeMethod) }
                    .setEdtValue(prListBean.amount.toFloat())
                    .valueChange {
                        // Writes the edited value back into the bean (0.0 when there is no edit
                        // value) and then recomputes the total.
                        it.value?.amount = (it as? CostSettlementElement)?.edtValue?.toDouble() ?: 0.0
                        changeTotalMoney(form, list)
                    }
                    .setTitle(prListBean.typeName)
                    .addRule(CostSettlementRangeRule(0f, form.context.getString(R.string.rule_cost_money)))
                    .disable(prListBean.status == 1 || prListBean.relateId != null)
                    .also(::add)
            }

            add(DividerElement.gap())

            // Tagged with ELEMENT_TOTAL_AMOUNT so that changeTotalMoney can replace its text
            // later.
            TextCharSequenceElement.createInstance(ELEMENT_TOTAL_AMOUNT).apply {
                setTitle("总额(元)")
                // The note uses the income wording only when total > 0; zero and negative totals
                // both get the payment wording.
                setValue(RichText(formatNum(total), getAlert("*该笔为${
                if (total > 0) {
                    "收款"
                } else {
                    "付款"
                }
                }总额")))
                valueChange {
                    // Payment fields hide when the first four characters of the shown value are
                    // "0.00"; e.g. "0.00" hides them and "12.50" shows them.
                    val hidden = it.value?.subSequence(0, 4)?.toString() == "0.00"

                    form.getElementByTag(ELEMENT_PAYDATE)?.hidden(hidden)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_RECETYPE)?.hidden(hidden)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_PROOFIMAGES)?.hidden(hidden)?.evaluateHidden()
                    form.getElementByTag(ELEMENT_DESCRIPTION)?.hidden(hidden)?.evaluateHidden()

                    // Parses the first four characters to decide the lock. A positive value uses
                    // incomePerLock and anything else uses outcomePerLock; e.g. "12.50" reads as
                    // 12.5, so incomePerLock applies.
                    form.getElementByTag(ELEMENT_APPLYUSERID)?.hidden(hidden)?.disable(
                        if (it.value?.subSequence(0, 4)?.toString()?.toDoubleOrNull() ?: 0.0 > 0) {
                            UserManager.getPreference()?.comm?.incomePerLock == 1
                        } else {
                            UserManager.getPreference()?.comm?.outcomePerLock == 1
                        }
                    )?.reload()
                }
                add(this)

            }
            // Payment fields start hidden only when the initial total is exactly 0.0; after that,
            // only the total row's valueChange toggles them.
            add(DateAndTimePickerElement.newInstance(ELEMENT_PAYDATE).setValue(Date()).setTitle("实际支付时间").setNoValueDisplayText("请选择").hidden(total == 0.0))
            add(PickerElement.createInstance<IdentifiableModel>(ELEMENT_RECETYPE).apply {
                // billType 5 selects a different receipt-type list and default.
                val receTypeList = UserManager.receTypeList(response.billType == 5)
                setTitle("支付方式")
                setOptions(receTypeList)
                setOptionToString { it.description }
                // Falls back to the first option when there is no default, and to null when the
                // list is empty.
                setValue(UserManager.getDefaultRaceType(response.billType == 5) ?: receTypeList.firstOrNull())
                // Sends only the selected option's id under this element's tag.
                setValueToServer { hashMapOf(it.tag to (it.getValue()?.id)) }
                hidden(total == 0.0)
            })

            add(EmployeeElement(ELEMENT_APPLYUSERID).apply {
                setTitle("经办人")
                setValue(UserManager.getDefaultEmployee())
                setNoValueDisplayText("请选择")
                setValueToServer { hashMapOf(it.tag to (it.value?.employeeId)) }
                // Same lock rule as in the total row's valueChange, but decided from the initial
                // numeric total.
                disable(
                    if (total > 0) {
                        UserManager.getPreference()?.comm?.incomePerLock == 1
                    } else {
                        UserManager.getPreference()?.comm?.outcomePerLock == 1
                    }
                )
                hidden(total == 0.0)
            })

            add(ImageSelectorElement(ELEMENT_PROOFIMAGES).setTitle("凭证").hidden(total == 0.0))

            add(TextAreaElement.createInstance(ELEMENT_DESCRIPTION).setHint("备注(选填)").hidden(total == 0.0))
        }
    }

    /**
     * An empty payee or account shows a placeholder, and the bank name is looked up from bankId.
     */
    private fun showDialogAccountInfo(context: Context, response: PaymentRefundResponse) {
        val payee = if (response.payee.isNullOrEmpty()) "未填写" else (response.payee)
        val accountNo = if (response.accountNo.isNullOrEmpty()) "未填写" else (response.accountNo)
        val bank = BankData.findByKey(response.bankId)?.name ?: "未填写"
        TipDialog(context).negativeTxt(null).show(
                "支付账户信息",
                "收款人: $payee\n收款账号: $accountNo\n银行: $bank",
                Gravity.START,
                5f.getDp()
        )
    }

    //删除费用项
    private fun delItem(form: Form,
                        list: MutableList<PaymentRefundResponse.PrListBean>,
                        prListBean: PaymentRefundResponse.PrListBean,
                        action: (id: Long) -> Unit) {
        // The removal runs only after the user confirms the dialog.
        TipDialog(form.context).show("是否要删除该费用项") {
            form.deleteFormElement(form.getElementByTag("${prListBean.id}_dispose"))
            // Matches entries by equality, so every entry equal to prListBean is removed and each
            // one triggers the callback unless localTypeId is 2.
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next == prListBean) {
                    iterator.remove()
                    if (prListBean.localTypeId != 2) action.invoke(prListBean.id)
                }
            }
            // Recomputes the total so the deleted row no longer counts.
            changeTotalMoney(form, list)
        }
    }

    //切换账单类别
    private fun showTitlePicker(form: Form,
                                list: MutableList<PaymentRefundResponse.PrListBean>,
                                prListBean: PaymentRefundResponse.PrListBean) {
        // Names and ids come from the same cost list, so the picked index maps straight to an id.
        // The preselection is -1 when typeId is not found.
        UserManager.getBillCostList()
            .let { iSOCostList ->
                iSOCostList.map { it.description }
                    .let { names ->
                        var default = iSOCostList.indexOfFirst { it.id == prListBean.typeId }

                        SinglePicker(form.context, names)
                            .setSelection(default)
                            .show { index, second ->
                                (form.getElementByTag("${prListBean.id}_dispose") as? CostSettlementElement)?.let {
                                    it.setTitle(second)
                                    it.reload()
                                    // Updates typeId on both the bean and the element's item, and
                                    // recalculates the share flag from the new type.
                                    prListBean.typeId = iSOCostList[index].id
                                    prListBean.setShareFlag(shareFlag(prListBean.typeId))
                                    it.item.typeId = iSOCostList[index].id
                                    changeTotalMoney(form, list)
                                }
                            }
                    }
            }
    }

    //切换收支
    private fun showMidPicker(form: Form,
                              list: MutableList<PaymentRefundResponse.PrListBean>,
                              prListBean: PaymentRefundResponse.PrListBean) {
        (form.getElementByTag("${prListBean.id}_dispose") as? CostSettlementElement)?.let {
            val names = listOf(form.context.getString(R.string.pay_in), form.context.getString(R.string.pay_out))
            // Preselects the current income/expense label. Index 0 maps to hasPay 1 and index 1 to
            // hasPay 2, following the order in names.
            val default = names.indexOf(it.midText)
            SinglePicker(form.context, names).setSelection(default).show { index, item ->
                it.setMidText(item)
                when (index) {
                    0 -> {
                        it.setValueImgId(R.drawable.money_add)
                        it.setValue(it.value)
                        it.item.hasPay = 1
                        prListBean.hasPay = 1
                    }
                    1 -> {
                        it.setValueImgId(R.drawable.money_reduce)
                        it.setValue(it.value)
                        it.item.hasPay = 2
                        prListBean.hasPay = 2
                    }
                }
                // Redraws the row before the total is recomputed with the new sign.
                it.reload()
                changeTotalMoney(form, list)
            }
        }
    }

    //更改总额
    private fun changeTotalMoney(form: Form, list: MutableList<PaymentRefundResponse.PrListBean>) {
        // Sums the edit values of the rows still in the form, not the bean amounts, as a Float.
        // List entries without a matching row are skipped.
        var total = 0.0f
        list.forEach {
            (form.getElementByTag("${it.id}_dispose") as? CostSettlementElement)?.let { item ->
                val value = item.edtValue
                // Uses the same sign rule as the initial total: hasPay 1 adds and any other value
                // subtracts.
                total += if (it.hasPay == 1) value else -value
            }
        }

        (form.getElementByTag(ELEMENT_TOTAL_AMOUNT) as? TextCharSequenceElement)?.setValue(RichText(formatNum(total.toDouble()), getAlert("*该笔为${if (total > 0) "收款" else "付款"}总额")))
    }

    /**
     * 分摊类型中 该费用项是否是分摊费用
     * @return 0 no 1yes
     */
    private fun shareFlag(typeId: Int): Int {
        // Returns 1 when typeId is in the preference shareFeeType list, and 0 when it is not or
        // when preferences are missing.
        return if (UserManager.getPreference()?.comm?.shareFeeType?.contains(typeId) == true) {
            1
        } else {
            0
        }
    }

    /**
     * Element tags shared by create and the helpers; total amount and proof images are also
     * visible outside the class.
     */
    companion object {
        const val ELEMENT_TOTAL_AMOUNT = "total_amount"

        private const val ELEMENT_DESCRIPTION = "description"
        private const val ELEMENT_RECETYPE = "receType"
        private const val ELEMENT_PAYDATE = "payDate"
        private const val ELEMENT_APPLYUSERID = "applyUserId"
        const val ELEMENT_PROOFIMAGES = "proofImages"

    }
}
