/*
 * Builds the booking form rows into a Form shown on the given RecyclerView, then reads them back
 * into the same ContractParam. create must run first: it stores the param, fills each row from it
 * and from the price, and tags each row with the companion's keys. getResult looks rows up by
 * those keys, checks the rules, and writes the values into that param object before handing it to
 * the callback. Calling getResult before create, or with a broken rule, gives the callback null.
 */
package com.brarato.modules.contract_tenant.form.reserve

import androidx.recyclerview.widget.RecyclerView
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.response.Employee
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.TxtElement

/**
 * The booking form: who books (phone and name), the planned lease (not on days already taken),
 * the rent (the house's asking price to start with), the earnest money and who took the booking.
 */
class ReserveForm(activity: BaseActivity, recyclerView: RecyclerView) {
    /**
     * Rows are not held here; they are found later through the form by their tag.
     */
    private val form = Form(activity, recyclerView)
    /**
     * Stays null until create runs, which is how getResult tells that there is nothing to return.
     */
    private var param: ContractParam? = null

    /**
     * Replaces every row on each call. The taken ranges in disableDates are passed to the range
     * row so those days cannot be picked. A null price leaves the rent row empty.
     */
    fun create(param: ContractParam, price: PriceResponse?, disableDates: List<ShieldDatesResponse>?) {
        this.param = param
        val contract = param.contract
        // Built before the list because its own employees list is needed to pick the current
        // signer.
        val employee = EmployeeElement(SIGNER)
        val list = ArrayList<Element<*>>()
        list.add(PromotionElement("address").setTitle(contract.addressFull))
        list.add(PhoneElement().setValue(param.flatmate.mobilePhone))
        list.add(InputElement.text(NAME).setHint("请输入").setTitle("姓名").setValue(param.flatmate.firstName)
            .setRequiredTitle(true).addRule(Rule.required("请输入租客姓名")))
        list.add(TxtElement.lightTitle("预定信息"))
        // The quick picks come from ContractPrefs.ownerRentDuration, turned into MonthItem
        // choices.
        list.add(RangeElement(RENT, ContractPrefs().ownerRentDuration.map { MonthItem(it) })
            .setStartTitle("预计入住").setEndTitle("预计退租").setDisableRange(disableDates)
            .addRule(Rule.doubleDateRule("请选择预计入住时间", "请选择预计退租时间")))
        list.add(InputElement.float(RENT_PRICE).setHint("请输入").setTitle("租金(元/月)").setValue(price?.rentPrice)
            .setRequiredTitle(true).addRule(Rule.required("请输入租金")))
        // The earnest money is never prefilled and must be typed.
        list.add(InputElement.float(BOOK_MONEY).setHint("请输入").setTitle("定金(元)")
            .setRequiredTitle(true).addRule(Rule.required("请输入定金")))
        // Picks the employee whose id matches the contract's sginUserId. With no match the signer
        // row starts empty.
        list.add(employee.setValue(employee.employees.firstOrNull { it.employeeId == contract.sginUserId }).setTitle("签约人"))
        list.add(TextAreaElement.createInstance(REMARK).setHint("备注（选填）").setTitle("备注"))
        form.replaceElements(list)
    }

    /** Hands the booking to [callback], or null when a rule is broken (its message is shown). */
    @Suppress("UNCHECKED_CAST")
    fun getResult(callback: (ContractParam?) -> Unit) {
        // Local copy so the null check smart-casts for the rest of the method.
        val param = param
        if (param == null || form.extIsNotValid()) {
            callback(null)
            return
        }
        // The generic cast is unchecked, so a row holding another type fails only where the value
        // is used.
        fun <T> value(tag: String) = form.getElementByTag(tag)?.value as T?
        val contract = param.contract
        // Phone and name take the rows' values as they are, without keeping the old ones.
        param.flatmate.mobilePhone = PhoneElement[form]?.value
        param.flatmate.firstName = value(NAME)
        // Dates are written only when the range has a value. Each end is formatted on its own, so
        // a missing end becomes null.
        value<DoubleDate>(RENT)?.let {
            contract.rentStart = it.startDate?.format()
            contract.rentEnd = it.endDate?.format()
        }
        contract.rentPrice = value(RENT_PRICE)
        contract.bookMoney = value(BOOK_MONEY)
        // Keeps the contract's earlier signer when no employee is picked.
        contract.sginUserId = value<Employee>(SIGNER)?.employeeId ?: contract.sginUserId
        contract.remark = value(REMARK)
        callback(param)
    }

    /**
     * The same tags are used for writing in create and reading in getResult, so they must match.
     */
    private companion object {
        const val NAME = "firstName"
        const val RENT = "rent"
        const val RENT_PRICE = "rentPrice"
        const val BOOK_MONEY = "bookMoney"
        const val SIGNER = "sginUserId"
        const val REMARK = "remark"
    }
}
