/*
 * Builds the settlement form for a PaymentInfoResponse. It holds one editable amount row per
 * outstanding record and one balance-handling row per record, followed by a running total and the
 * payment date, method, handler, proof images and remarks. Each amount row is tagged with its
 * record id. Its change listener recomputes the total through nowMoneyCount and pushes the unpaid
 * remainder into the matching ReceiveElement, whose tag is the id plus "_dispose". The hide
 * conditions of the balance rows and their headers read the same amount rows, so these tags tie
 * the parts together. In every sum, records with hasPay 1 count positive and all others negative.
 */
package com.brarato.modules.billcenter.ui.form

import android.content.Context
import android.view.Gravity
import com.brarato.R
import com.brarato.base.utils.ext.dp
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.formatNum
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.Convert
import com.brarato.form.rule.Rule
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.RecordListBean
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.service.entity.litepal.BankData
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.EditThreeElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.ReceiveElement
import com.brarato.ui.form.TextThreeElement
import com.brarato.ui.form.TxtElement
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import java.util.Date

class CreateBillReceivablesForm {
    companion object {
        private const val ELEMENT_DISPOSE_TITLE = "disposeTitle"
        /**
         * Tag of the read-only total row; the amount listeners look it up by this tag to rewrite
         * its text.
         */
        private const val ELEMENT_DEAL_TITLE = "deal_title"
        private const val ELEMENT_PAYDATE = "payDate"
        private const val ELEMENT_RECETYPE = "receType"
        private const val ELEMENT_APPLYUSERID = "applyUserId"

        private const val ELEMENT_DESCRIPTION = "description"

    }

    /**
     * Adds every element to the given form in display order; listeners and hide conditions find
     * other rows by tag when they run, not through references.
     */
    fun create(form: Form, response: PaymentInfoResponse) {

        form.create {
            val recordListBeans =  response.recordList ?: mutableListOf()

            // Collects the distinct hasPay values. With more than one key the records mix both
            // directions, for example one record with hasPay 1 and one with 0 give size 2. In that
            // case every amount row is disabled and stays at its full outstanding amount.
            var temp = mutableMapOf<Int, String>();
            for (bean in recordListBeans) {
                temp[bean.hasPay] = ""
            }
            val isDisableAll = temp.size > 1;

            // 支付账户信息
            if (response.hasPay != 1) {
                // The account-details row is added only when the response's own hasPay is not 1.
                add(DividerElement.gap())
                add(TextElement
                        .createInstance(null)
                        .setTitle("支付账户信息")
                        .setValue("查阅 >")
                        .setDecoration(false)
                        .onClick(Consumer {
                            showDialogAccountInfo(form.context, response)
                        })
                    )
            }
            // 表头
            add(TxtElement.lightTitle("费用明细"))
            add(TextThreeElement().setMidText("待处理").setTitle("类型").setValue("本次支付"))
            for (bean in recordListBeans) {
                // Records with nothing left get no amount row, so their balance row finds no value
                // in showOrHide and stays hidden.
                if (bean.leftPayment==0f)continue;
                // Tagged with the record id so nowMoneyCount, showOrHide and the hide conditions
                // can find it. It starts at the full outstanding amount, and the rule keeps
                // entries at or below that amount.
                add(EditThreeElement.eFloat(bean.id.toString())
                    .setValueImgId(
                        if (bean.hasPay == 1) R.drawable.money_add
                        else R.drawable.money_reduce
                    )
                    .setMidText(
                        (if (bean.hasPay == 1) '+' else '-') + bean.leftPayment.formatNum()
                    )
                    .setValue(bean.leftPayment)
                    .disable(isDisableAll)
                    .addRule(Rule.maxFloat(bean.leftPayment,"实际支付金额必须小于等于待处理金额",false))
                    .valueChange(Consumer {
                        // A null value leaves both the total and the balance row unchanged.
                        val value = it.value
                        if (value != null) {
                            // 本次实收实付金额计算
                            (form.getElementByTag(ELEMENT_DEAL_TITLE) as? TextElement)
                                ?.setValue(nowMoneyCount(form,recordListBeans))

                            // 余额处理界面修改

                           val element = (form.getElementByTag(bean.id.toString()+ "_dispose")
                               as? ReceiveElement)

                            // Remainder rounded to two places. For example, outstanding 100 with
                            // 60.5 entered gives 39.5, which the balance row for this record then
                            // shows.
                            val minus = BigDecimal(bean.leftPayment.toDouble())
                                .setScale(2, BigDecimal.ROUND_HALF_UP).subtract(
                                    BigDecimal(value.toDouble())
                                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                                ).toDouble()

                            element?.mid = minus

                        }
                    })
                    .setTitle(bean.typeName))
            }


            add(
                TxtElement.lightTitle("余额处理")
                    .hidden(condition = object  : Condition{
                        override fun execute(form: Form): Boolean {
                            // The section title stays hidden while no ReceiveElement in the form
                            // is visible; bindToTags lists the amount-row tags this condition
                            // depends on.
                            val result= form.filter {
                                it is ReceiveElement && !it.needHidden()
                            }
                                .toList()
                            return  result.isEmpty()
                        }

                    },bindToTags =recordListBeans.map{it.id.toString()}))
            // Column header for the balance section, hidden by the same rule as the title above
            // it.
            add(
                TextThreeElement(ELEMENT_DISPOSE_TITLE)
                .setMidText("余额(元)")
                .setTitle("类型")
                .setValue("余额处理")
                    .hidden(condition = object  : Condition{
                        override fun execute(form: Form): Boolean {
                            val result= form.filter {
                                it is ReceiveElement && !it.needHidden()
                            }
                                .toList()
                            return  result.isEmpty()
                        }

                    },bindToTags =recordListBeans.map{it.id.toString()}))

            // 处理余额

            for (bean in recordListBeans) {

                var id = bean.id
                var leftPayment = bean.leftPayment
                // The last argument is true exactly when hasPay is 1, matching the plus sign and
                // icon used in the amount rows.
                add(
                    ReceiveElement.createInstance(
                        id.toString() + "_dispose",
                        id,
                        leftPayment.toDouble(),
                        response.paymentType,
                        (if (bean.hasPay == 1) '+' else '-') == '+'
                    )
                        .setTitle(bean.typeName)
                        .hidden(
                            condition = object  : Condition{
                            override fun execute(form: Form): Boolean {
                                // Hidden unless this record's amount row holds a value smaller
                                // than its outstanding amount.
                                return showOrHide(form,leftPayment,id.toString())
                            }},bindToTags =listOf(id.toString()))
                )
            }

            add(DividerElement.gap())
            // Read-only. It starts at the signed sum of all outstanding amounts from
            // nowMoneyCountBase and is rewritten by nowMoneyCount whenever an amount changes.
            add(TextElement.createInstance(ELEMENT_DEAL_TITLE)
                    .disable(true)
                    .setValue(nowMoneyCountBase(recordListBeans))
                    .setTitle("本次处理(元)"))
            // Defaults to the current moment.
            add(DateAndTimePickerElement.newInstance(ELEMENT_PAYDATE)
                    .setValue(Date())
                    .setTitle("支付时间")
                    .setNoValueDisplayText("请选择"))
            add(PickerElement.createInstance(ELEMENT_RECETYPE).apply {
                // The option list depends on whether billType is 5. The first option is
                // preselected, or none if the list is empty, and only the chosen option's id is
                // sent under the element tag.
                val receTypes = UserManager.receTypeList(response.billType == 5)
                setOptions(receTypes)
                    .setOptionToString { convertKeyObject(it, PickerElement.Options.KEY_TITLE) }
                    .setValue(receTypes.firstOrNull())
                    .setTitle("支付方式")
                    .setValueToServer(Convert {
                        hashMapOf(it.tag to it.value?.id)
                    })
            })
            // Defaults to UserManager's default employee and sends only its employeeId. It is
            // locked by incomePerLock when the response's hasPay is 1 and by outcomePerLock
            // otherwise, in either case only when that value equals 1.
            add(EmployeeElement(ELEMENT_APPLYUSERID)
                    .setValue(UserManager.getDefaultEmployee())
                    .setNoValueDisplayText("请选择")
                    .setValueToServer(Convert {
                        hashMapOf(it.tag to it.value?.employeeId)
                    })
                    .setTitle("经办人")
                    .disable(if(response.hasPay==1) UserManager.getPreference()?.comm?.incomePerLock==1 else UserManager.getPreference()?.comm?.outcomePerLock==1))
            add(ImageSelectorElement("proofImages")
                    .setTitle("凭证")
                    .setDecoration(false))
            add(DividerElement.gap())
            add(TextAreaElement.createInstance(ELEMENT_DESCRIPTION)
                    .setHint("备注(选填)"))
        }
    }


    private fun showDialogAccountInfo(context: Context, response: PaymentInfoResponse) {
        // A null or empty payee, account number or unknown bank falls back to the placeholder
        // text, so the dialog always shows three lines.
        val name = if (response.payee.isNullOrEmpty()) "未填写"
        else response.payee
        val account = if (response.accountNo.isNullOrEmpty()) "未填写"
        else response.accountNo
        val bankName = BankData.findByKey(response.bankId)?.name ?: "未填写"
        val content = "收款人: ${name}\n" +
                "收款账号: ${account}\n" +
                "银行: ${bankName}"

        TipDialog(context).negativeTxt(null).show("支付账户信息",  content,  Gravity.START, 5f.dp)


    }
    /**
     * Sums the current value of every amount row found by record id, adding for hasPay 1 and
     * subtracting otherwise. Rows that are absent (records with nothing left) or hold no Float are
     * skipped. For example, 60 entered for an incoming record and 20 for an outgoing one give 40.
     */
    private fun nowMoneyCount(form: Form,recordListBeans: List<RecordListBean>): String {
        var sum = 0f
        for (bean in recordListBeans) {
            val value = (form.getElementByTag(bean.id.toString()) as? EditThreeElement<*>)?.value as? Float
            value?.let {
                if (bean.hasPay == 1)
                    sum+=it
                else  sum-=it

            }
        }
        return sum.formatNum()

    }

    /**
     * Returns true to hide a balance row when the amount row is absent or holds no Float. It also
     * returns true when outstanding minus entered, both rounded to two places, is zero or below.
     * For example, outstanding 50 with 50 entered gives 0 and hides the row, while 30 entered
     * gives 20 and shows it. Both BigDecimals are built from the Float's string form, so the
     * comparison uses the printed decimal.
     */
    private fun showOrHide(form: Form,leftPayment:Float, id:String):Boolean{

        val new = (form.getElementByTag(id)
                as? EditThreeElement<*>)?.value as? Float
        new?.let {
          return BigDecimal(leftPayment.toString())
                .setScale(2, BigDecimal.ROUND_HALF_UP).subtract(
                    BigDecimal(new.toString())
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                ).toDouble() <= 0
        }
        return true
    }
    /**
     * Same signed sum as nowMoneyCount, but over the outstanding amounts themselves, giving the
     * total before any edit. For example, 100 incoming and 30 outgoing give 70.
     */
    private fun nowMoneyCountBase(recordListBeans: List<RecordListBean>): String {
        var sum = 0f
        for (bean in recordListBeans) {
                if (bean.hasPay == 1)
                    sum+=bean.leftPayment
                else  sum-=bean.leftPayment

        }
        return sum.formatNum()

    }

}
