/*
 * Builds the editable price form for a house from the PriceInfo passed in the launching intent,
 * and hands the edited PriceInfo back to the caller. The single price object is shared state:
 * element listeners write picker and switch choices into it as the user edits. getValue copies the
 * typed numeric fields in only after the form validates. Each long-term rent row opens
 * EditHouseActivity and swaps the returned PriceItem into the same list slot. The element list is
 * assembled once during construction and handed to Form in one replaceElements call.
 */
package com.brarato.modules.house.detail.form

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.ext.startForResult
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.SwitchElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.rule.Rule
import com.brarato.modules.house.detail.activity.EditHouseActivity
import com.brarato.modules.house.detail.bean.PriceInfo
import com.brarato.modules.house.detail.bean.PriceItem
import com.brarato.modules.house.detail.bean.PriceShort
import com.brarato.modules.house.detail.element.RentElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import io.reactivex.functions.Consumer
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Description : 编辑房源 价格信息
 */
class PriceForm(val context: BaseActivity, recyclerView: RecyclerView) {

    private val form = Form(context, recyclerView)
    private val list = arrayListOf<Element<*>>()
    /**
     * Read from the "price" extra; every listener below writes into this object, and getValue
     * returns it.
     */
    private var price = context.intent.getSerializableExtra("price") as PriceInfo

    init {
        create()
    }

    private fun create() {
        // 基本信息
        list += TxtElement.lightTitle("基本信息")
        list += depositElement()

        // Shown only while depositType is 99, the picker's custom option; the Condition is
        // re-checked on changes to the "depositType" tag.
        list += EditElement.eFloat("deposit")
            .setHint("请输入")
            .setTitle("自定义押金")
            .setValue(price.deposit)
            .hidden(Condition { price.depositType != 99 }, "depositType")

        list += rentDuration()

        list += SwitchElement.newInstance<Boolean>("whole")
            .valueChange(Consumer {
                // Stores 1 when the switch is on and 2 when it is off or null.
                price.whole = if (true == it.value) 1 else 2
            })
            .setValue(price.whole == 1)
            .setTitle("支持非整月租期")

        list += payDate()

        list += TxtElement.lightTitle("长租")

        // A plan row appears only if the list holds an item with that month count, and only the
        // first such item is used; for example, a list without months == 2 gets no bi-monthly row.
        price.longTermRentInfoList.firstOrNull { it.months == 1 }?.let {
            list += rentElement("月付", it)
        }
        price.longTermRentInfoList.firstOrNull { it.months == 2 }?.let {
            list += rentElement("双月付", it)
        }

        price.longTermRentInfoList.firstOrNull { it.months == 3 }?.let {
            list += rentElement("季付", it)
        }

        price.longTermRentInfoList.firstOrNull { it.months == 6 }?.let {
            list += rentElement("半年付", it)
        }

        price.longTermRentInfoList.firstOrNull { it.months == 12 }?.let {
            list += rentElement("年付", it)
        }

        list += TxtElement.lightTitle("短租")
        // Creating an empty PriceShort here lets the short-term switch and fields below bind to a
        // non-null object.
        if (price.shortTermRentInfo == null) price.shortTermRentInfo = PriceShort()

        list += SwitchElement.newInstance<Boolean>("enable")
            .valueChange(Consumer { price.shortTermRentInfo?.enable = it.value ?: false })
            .setValue(price.shortTermRentInfo?.enable ?: false)
            .setTitle("开启短租")

        list += EditElement.eFloat("ShortDeposit")
            .setHint("请输入")
            .setValue(price.shortTermRentInfo?.deposit)
            .setTitle("押金")
            .hidden(
                Condition { price.shortTermRentInfo?.enable?.not() ?: false },
                "enable"
            )

        // Daily rent carries a required rule and a minimum of 0, and is hidden like the other
        // short-term fields whenever the "enable" switch is off.
        list += EditElement.eFloat("ShortPrice")
            .setHint("请输入")
            .setValue(price.shortTermRentInfo?.price)
            .setTitle("日租金")
            .setRequiredTitle(true)
            .addRule(Rule.required("请填写日租金"))
            .addRule(
                Rule.minFloat(
                    0f,
                    "日租金需大于0",
                    "请填写日租金"
                )
            )
            .hidden(
                Condition { price.shortTermRentInfo?.enable?.not() ?: false },
                "enable"
            )

        list += EditElement.eFloat("ShortFee")
            .setHint("请输入")
            .setValue(price.shortTermRentInfo?.fee)
            .setTitle("服务费")
            .hidden(
                Condition { price.shortTermRentInfo?.enable?.not() ?: false },
                "enable"
            )
        list += DividerElement.bottom()

        form.replaceElements(list)
    }

    /**
     * Each row shows the item's monthName and routes taps to onRentAction, which edits that item
     * in a separate screen.
     */
    private fun rentElement(title: String, item: PriceItem): Element<*> {
        return RentElement(title)
            .action { onRentAction(it) }
            .setTitle(item.monthName)
            .setValue(item)
    }

    fun getValue(): PriceInfo? {
        // Order matters: form validation runs first, then the at-least-one-plan check, and only
        // then are typed values copied into price.
        if (form.extIsNotValid()) return null

        if (hasAsLeastOne().not()) {
            showError("请至少开启一种租金方案")
            return null
        }

        if (price.depositType == 99) {
            // The custom deposit is read back only for type 99; for any other type price.deposit
            // keeps whatever value it already had.
            price.deposit = (form.getElementByTag("deposit") as? EditElement<*>)?.value as Float?
        }

        // Short-term fields are copied only when enabled, so disabled short rent keeps its
        // previous deposit, price and fee.
        if (price.shortTermRentInfo?.enable == true) {
            price.shortTermRentInfo?.deposit = (form.getElementByTag("ShortDeposit") as? EditElement<*>)?.value as Float?
            price.shortTermRentInfo?.price = (form.getElementByTag("ShortPrice") as? EditElement<*>)?.value as Float?
            price.shortTermRentInfo?.fee = (form.getElementByTag("ShortFee") as? EditElement<*>)?.value as Float?
        }

        return price
    }

    /**
     * ORs the enable flag of every long-term item, so an empty list yields false; the short-term
     * switch does not count toward this check.
     */
    private fun hasAsLeastOne(): Boolean {
        var hasOne = false
        for (item in price.longTermRentInfoList) {
            hasOne = hasOne or item.enable
        }
        return hasOne
    }

    /**
     * 编辑租金方案
     */
    private fun onRentAction(element: RentElement) {
        val value = element.value
        val intent: Intent = AnkoInternals.createIntent(
            context,
            EditHouseActivity::class.java,
            arrayOf(
                "title" to value?.monthName,
                "price" to value
            )
        )

        context.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                val item = data.getSerializableExtra("price") as PriceItem
                // The returned item is put back at the position indexOf reports, keeping the list
                // order that matches the rows.
                val index = price.longTermRentInfoList.indexOf(item)
                price.longTermRentInfoList.removeAt(index)
                price.longTermRentInfoList.add(index, item)

                // The row gets null and then the returned item, two separate assignments.
                element.value = null
                element.value = item
            }
        }
    }

    /**
     * 押金方式
     */
    private fun depositElement(): Element<*> {

        // Deposit counts 0 through 12 plus 99, which is labelled as the custom option.
        val list = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 99)

        return PickerElement.createInstance("depositType")
            .setOptions(list)
            .setOptionToString { if (it == 99) "自定义" else "押$it" }
            .valueChange(Consumer { price.depositType = it.value ?: 0 })
            .addRule(Rule.required("请选择押金方式"))
            .setValue(price.depositType ?: 1)
            .setTitle("押金方式")
    }

    /**
     * 租期范围，右侧最小值随左侧选择变化
     */
    private fun rentDuration(): Element<*> {
        val leftOptions = (1..12).toList()
        val rightOptions = (1..24).toList()
        return DoublePickerElement.createInstance("rent", leftOptions)
            .setRightData(rightOptions)
            .setLeftOptionToString { "${it}个月" }
            .setRightOptionToString { "${it}个月" }
            .onLeftSelected {
                // Narrowing the right side to l..24 keeps the maximum at or above the minimum;
                // picking 5 leaves right options 5 through 24.
                val l = it.leftValue ?: 1
                it.setRightData((l..24).toList())
            }
            .setDisplayValue { "${it.l}个月~${it.r}个月" }
            .valueChange(Consumer {
                // Fallbacks are the first options, so a null pair stores minRent 1 and maxRent 1.
                price.minRent = it.value?.l ?: leftOptions[0]
                price.maxRent = it.value?.r ?: rightOptions[0]
            })
            .setValue(DoubleValue.fromLR(price.minRent ?: 1, price.maxRent ?: 12))
            .setTitle("租期范围")
            .addRule(Rule.required("请选择租期范围"))
    }

    private fun payDate(): Element<*> {
        val leftOptions = listOf(
            1 to "账单开始前提前",
            2 to "账单开始后的固定",
            3 to "账单开始前的固定"
        )
        // An advanceType that matches no option falls back to the first option, type 1.
        val left: Pair<Int, String> =
            leftOptions.firstOrNull { it.first == price.advanceType } ?: leftOptions.first()

        // Type 1 counts days ahead, so 0 is allowed and shown as the same day; types 2 and 3 pick
        // a day of month from 1.
        val rightOptions = if (left.first == 1) (0..30).toList() else (1..30).toList()

        // A missing advance starts at 0 for type 1 and 1 otherwise; for example advanceType 3 with
        // no advance gives right value 1.
        val right = price.advance ?: if (left.first == 1) 0 else 1

        val payDateRightOptionsFromZero: (Int) -> String = { i ->
            if (i == 0) "当天" else "${i}天"
        }

        val payDateRightOptionsFromOne: (Int) -> String = { i -> "${i}号" }

        return DoublePickerElement
            .createInstance("advanceType", leftOptions)
            .setLeftOptionToString { (_, y) -> y }
            .setRightData(rightOptions)
            .setRightOptionToString(if (left.first == 1) payDateRightOptionsFromZero else payDateRightOptionsFromOne)
            .onLeftSelected {
                val pair: Pair<Int, String>? = it.leftValue
                // Switching the left type swaps both the right range and its formatter so they
                // stay paired with the chosen type.
                if (pair != null && pair.first == 1) {
                    it.setRightData((0..30).toList())
                    it.setRightOptionToString(payDateRightOptionsFromZero)
                } else {
                    it.setRightData((1..30).toList())
                    it.setRightOptionToString(payDateRightOptionsFromOne)
                }
            }
            .valueChange(Consumer {
                price.advanceType = it.value?.l?.first ?: 0
                price.advance = it.value?.r ?: 0
                // payTiming keeps the rendered display text rather than a code.
                price.payTiming = it.displayValue
            })
            .setDisplayValue {
                // Joins the left label, the raw right number and a suffix chosen by type; type 1
                // with r = 3 renders the label, then 3, then the day-based suffix.
                it.l.second + it.r + if (it.l.first == 1) "天收租" else "号收租"
            }
            .setNoValueDisplayText("请选择")
            .setTitle("支付时间")
            .setValue(DoubleValue(left, right))
            .setDecoration(false)
            .addRule(Rule.required("请选择支付时间"))
    }
}
