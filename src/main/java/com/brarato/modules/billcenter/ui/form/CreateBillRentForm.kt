/*
 * Builds the move-out settlement form for a rent contract by filling a Form with the termination
 * type, the move-out date, the outgoing and incoming totals, a computed net total, settlement and
 * payment fields, optional payee bank fields, proof images and a remark. Host code registers
 * callbacks through setOnInfoRefresh and setOnInfoModify before calling create, because element
 * listeners call them when the date changes or a total row is tapped. The net total element is
 * read by tag from several places: the settlement picker's labels and the hideBank and hideProof
 * conditions all use it, together with the picker's current value.
 */
package com.brarato.modules.billcenter.ui.form

import com.brarato.base.utils.NumberUtils
import com.brarato.common.UserManager
import com.brarato.ext.create
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.DateAndTimePickerElement
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextPickerElement
import com.brarato.form.model.helpers.Condition
import com.brarato.modules.billcenter.constant.RentFromWhereEnum
import com.brarato.service.entity.response.RentResponse
import com.brarato.service.permission.ContractPermission
import com.brarato.ui.form.CustomTextElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TitleElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.customElement.CustomerPickerElement
import java.math.BigDecimal
import java.util.Date
import kotlin.math.absoluteValue

class CreateBillRentForm {
    /**
     * Receives the chosen move-out date formatted as yyyy-MM-dd. While it is null, date changes
     * are dropped silently.
     */
    private var infoRefreshMethod: ((rentEnd: String) -> Unit)? = null
    /**
     * Receives the tapped row's title, with type 2 for the outgoing row and 1 for the incoming
     * row.
     */
    private var infoModifyMethod: ((title: String, type: Int) -> Unit)? = null

    fun setOnInfoRefresh(method: (rentEnd: String) -> Unit) {
        infoRefreshMethod = method
    }

    fun setOnInfoModify(method: (title: String, type: Int) -> Unit) {
        infoModifyMethod = method
    }

    /**
     * amountIn and amountOut are used as magnitudes: outgoing is shown with "-", incoming with
     * "+", and the net total is amountIn minus amountOut.
     */
    fun create(
        form: Form,
        detail: RentResponse,
        amountIn: Double,
        amountOut: Double,
        paymentType: RentFromWhereEnum
    ) = form.create {

        // The first entry of this option list becomes the settlement picker's default and also
        // decides the initial payment-date title.
        val billCreatePermission = ContractPermission.payNowOrBookPayPermission(detail.billType)

        add(TxtElement.lightTitle("退租信息"))

        // Type 1 is used when the contract has none (0) or when the form is opened from
        // RENT_CHECK. The picker is locked when opened from CHECK or when the type is 15.
        add(
            CustomerPickerElement.createRentConType()
                .setValue(
                    if (detail.rentConType == 0 || paymentType == RentFromWhereEnum.RENT_CHECK)
                        1 else detail.rentConType
                )
                .disable(
                    paymentType == RentFromWhereEnum.CHECK || detail.rentConType == 15
                )
        )

        // The decoration-flag picker needs both conditions: the form must be opened from
        // RENT_CHECK, and billType must be 1.
        if (paymentType == RentFromWhereEnum.RENT_CHECK) {
            if (detail.billType == 1) {//租客合同独有返装修保证金选项
                add(
                    CustomerPickerElement.createDecorateFlag()
                        .setValue(detail.decorateFlag)
                )
            }
        }

        // The date is read-only once detail.unrentId is set.
        add(
            DatePickerElement.createInstance(ELEMENT_RENT_END)
                .setValue(detail.rentEnd?.toDate("yyyy-MM-dd"))
                .valueChange {
                    // Clearing the date sends no callback; only non-null dates are passed on.
                    if (it.value != null)
                        infoRefreshMethod?.invoke(it.value!!.format("yyyy-MM-dd"))
                }
                .disable(detail.unrentId != null)
                .setDecoration(false)
                .setTitle("实际退租时间")
        )

        add(DividerElement.gap())

        add(
            TextPickerElement.createInstance(ELEMENT_TOTAL_OUT).apply {
                // billType 1 gets tenant-facing wording; every other billType gets owner-facing
                // wording.
                val title = if (detail.billType == 1) "应退租客金额" else "业主扣除公寓金额"
                setTitle(title)
                    .setValue("-" + NumberUtils.formatNum(amountOut))
                    .onClick {
                        infoModifyMethod?.invoke(
                            title,
                            2
                        )
                    }
            }
        )

        add(
            TextPickerElement.createInstance(ELEMENT_TOTAL_IN).apply {
                val title = if (detail.billType == 1) "扣除租客金额" else "业主应退公寓金额"
                setTitle(title)
                    .setValue("+" + NumberUtils.formatNum(amountIn))
                    .onClick {
                        infoModifyMethod?.invoke(
                            title,
                            1
                        )
                    }
            }
        )

        add(
            CustomTextElement.createInstance(ELEMENT_TOTAL_AMOUNT).apply {
                // Converting through the decimal strings avoids binary rounding. For example,
                // amountIn 0.3 and amountOut 0.1 give 0.2 here, while plain double subtraction
                // would give 0.19999999999999998.
                val total = BigDecimal(amountIn.toString())
                    .subtract(BigDecimal(amountOut.toString()))
                    .toDouble()
                // Wording is "collect" only when the net is strictly positive, so a zero net reads
                // "pay ¥0.0". For amountIn 500 and amountOut 800 the value becomes "-300.0" with
                // subtitle "pay ¥300.0". The string value is what the picker and hideBank later
                // parse.
                setSubTitle("(${if (detail.billType == 1) "向租客" else "向业主"}${
                    if (amountIn - amountOut > 0) "收取" else "支付"
                } ¥${total.absoluteValue})")
                    .setValue(
                        total
                            .toString()
                    )
                    .setTitle("总计")
                    .setDecoration(false)
                    .disable(
                        when {
                            // The lock flag comes from the income setting when collecting and from
                            // the outcome setting otherwise. A null preference makes the
                            // comparison false, so the total stays editable.
                            amountIn - amountOut > 0 -> UserManager.getPreference()?.comm?.incomePerLock == 1
                            else -> UserManager.getPreference()?.comm?.outcomePerLock == 1
                        }
                    )
            }
        )

        add(DividerElement.gap())

        when {
            // With an empty permission list no settlement picker exists, so the proof block stays
            // visible and the bank block depends only on the total's sign.
            billCreatePermission.isNotEmpty() -> {
                add(
                    PickerElement.createInstance(ELEMENT_IFNOWPAY)
                        .setOptions(billCreatePermission)
                        .setOptionToString {
                            // The total is read each time a label is built. A missing total counts
                            // as 0.0, which selects the "pay" wording.
                            val countMoney =
                                (form.getElementByTag(ELEMENT_TOTAL_AMOUNT) as? CustomTextElement)?.value?.toDouble()
                                    ?: 0.0
                            when (it) {
                                1 -> if (countMoney > 0) "现在收款" else "现在付款"
                                else -> if (countMoney > 0) "预约收款" else "预约付款"
                            }
                        }
                        .valueChange {
                            // Option 2 relabels the payment date as an appointment time; any other
                            // option labels it as the actual time.
                            form.getElementByTag(ELEMENT_PAY_DATE)?.setTitle(
                                when (it.value) {
                                    2 -> "预约支付时间"
                                    else -> "实际支付时间"
                                }
                            )?.reload()

                            // Proof images show only for option 1 (pay now) and are re-evaluated
                            // immediately.
                            form.getElementByTag(ELEMENT_PROOFIMAGES)?.hidden(it.value != 1)
                                ?.evaluateHidden()
                        }
                        .setValue(billCreatePermission[0])
                        .setTitle("结算时间")
                )
            }
        }

        add(
            DateAndTimePickerElement.newInstance(ELEMENT_PAY_DATE)
                .setValue(Date())
                .setTitle(
                    when {
                        // The initial title follows the picker's default so both agree before any
                        // valueChange fires.
                        billCreatePermission.isEmpty() -> {
                            "实际支付时间"
                        }
                        billCreatePermission[0] == 2 -> {
                            "预约支付时间"
                        }
                        else -> {
                            "实际支付时间"
                        }
                    }
                )
        )


        // The channel list is requested with true only for billType 5.
        add(
            CustomerPickerElement.createReceType(UserManager.receTypeList(detail.billType == 5))
        )

        // The applicant picker is told whether the net amount is incoming.
        add(
            CustomerPickerElement.createApplyUserId(
                amountIn > amountOut
            ).setDecoration(false)
        )

        add(DividerElement.gap())

        // The bank block is visible only when the net is negative and "pay now" is not selected.
        add(
            TitleElement("收款账户信息")
                .hideBank()
        )
        add(
            EditElement.eText(ELEMENT_INCOME_NAME)
                .setHint("选填")
                .setTitle("收款人")
                .hideBank()
        )

        add(
            EditElement.eText(ELEMENT_INCOME_ACCOUNT)
                .setHint("选填")
                .setTitle("收款账户")
                .hideBank()
        )

        add(
            CustomerPickerElement.createBankId()
                .hideBank()
        )
        add(
            EditElement.eText(ELEMENT_BANK_SUB)
                .setHint("选填")
                .setTitle("支行")
                .setDecoration(false)
                .hideBank()
        )

        add(
            DividerElement.gap()
                .hideBank()
        )

        // The proof block is visible unless a settlement picker exists with an option other than
        // 1.
        add(
            TitleElement("已结账凭证")
                .hideProof()
        )
        add(
            ImageSelectorElement(ELEMENT_PROOFIMAGES).setTitle("凭证")
                .hideProof()
                .setDecoration(false)
        )

        add(
            DividerElement.gap()
                .hideProof()
        )

        add(
            TextAreaElement.createInstance(ELEMENT_DESCRIPTION)
                .setHint("退租或支付等相关信息可以在这里备注哦~")
                .setTitle("备注")
                .setDecoration(false)
        )

        add(DividerElement.bottom())
    }


    // Hidden when a settlement-time picker exists and "pay now" is not selected
    private fun Element<*>.hideProof(): Element<*> {
        // A true result hides the element. The picker and total tags are passed along with the
        // condition. With no picker present the condition is false, so the element stays shown.
        this.hidden(Condition {
            val picker = it.getElementByTag(ELEMENT_IFNOWPAY) as? PickerElement<*>
            picker != null && picker.value != 1
        }, ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT)
        return this
    }


    // Hidden when "pay now" is selected or the total is not negative
    private fun Element<*>.hideBank(): Element<*> {
        // A total of "-300.0" with option 2 gives false, so the element is shown. Option 1, or a
        // total of zero or above, hides it.
        this.hidden(Condition {
            (it.getElementByTag(ELEMENT_IFNOWPAY) as? PickerElement<*>)?.value == 1 || NumberUtils.parse(
                (it.getElementByTag(
                    ELEMENT_TOTAL_AMOUNT
                ) as? CustomTextElement)?.value
            ).toDouble() >= 0
        }, ELEMENT_IFNOWPAY, ELEMENT_TOTAL_AMOUNT)
        return this
    }

    companion object {
        /**
         * These tags are public, unlike most others, so code outside this class can reach them by
         * name.
         */
        const val ELEMENT_EMPLOYEE = "applyUserId"
        private const val ELEMENT_BANK_SUB = "bankSub"
        private const val ELEMENT_DESCRIPTION = "description"

        private const val ELEMENT_RECE_TYPE = "receType" //渠道

        private const val ELEMENT_INCOME_ACCOUNT = "accountNo" //账号

        private const val ELEMENT_INCOME_NAME = "payee" //人

        private const val ELEMENT_IFNOWPAY = "ifNowPay"

        private const val ELEMENT_PAY_DATE = "payDate"

        const val ELEMENT_TOTAL_IN = "IN_TOTAL"//收款
        const val ELEMENT_TOTAL_OUT = "OUT_TOTAL"//付款
        const val ELEMENT_TOTAL_AMOUNT = "total_amount"
        const val ELEMENT_PROOFIMAGES = "proofImages" //凭证图片

        private const val ELEMENT_RENT_END = "rentEnd"
    }
}
