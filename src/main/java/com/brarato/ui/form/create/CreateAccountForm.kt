/*
 * Builds the form for a new account entry. It assembles a list of elements and hands it to the
 * form in one replaceElements call. The permission checks in getRadioType and dealTypes decide
 * which bill-type groups (ids 1, 5, 10, 99) appear and which income or expense options each group
 * offers. Groups with no options are dropped. The elements are linked only through tags: listeners
 * and hidden conditions look up siblings such as hasPay, relateHouse, applyUserId and payDate by
 * tag when a value changes, so renaming a tag breaks that link without an error. Defaults set at
 * build time repeat the logic those listeners apply to later changes.
 */
package com.brarato.ui.form.create

import androidx.core.os.bundleOf
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.form.model.RadioButtonElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.Convert
import com.brarato.form.model.helpers.RadioModel
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.litepal.BankData
import com.brarato.ui.base.BaseMyFragment
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.SearchElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.fragment.account.AccountsFragment
import java.util.Date

class CreateAccountForm {
    companion object {
        fun create(fragment:BaseMyFragment<Any, BasePresenter<Any>>, form: Form) {
            val elements = ArrayList<Element<*>>()
            // Maps each bill-type id to its permitted income/expense options. A group is put only
            // when the user holds at least one of its two permissions, so the map may hold
            // anywhere from none to four entries.
            val accountTypeMap =
                HashMap<Int, List<RadioModel>>().apply {
                    val houses = getRadioType(10)
                    if (houses.isNotEmpty()) {
                        put(10, houses)
                    }
                    val tenants = getRadioType(1)
                    if (tenants.isNotEmpty()) {
                        put(1, tenants)
                    }
                    val landlord = getRadioType(5)
                    if (landlord.isNotEmpty()) {
                        put(5, landlord)
                    }
                    val other = getRadioType(99)
                    if (other.isNotEmpty()) {
                        put(99, other)
                    }
                }
            // Sorting by id fixes the display order as 1, 5, 10, 99. The first present group
            // becomes the default: with no tenant permissions but landlord ones, id 5 is
            // preselected.
            val accountTypes = accountTypeMap.toList().sortedBy { it.first }
            // 收支类型
            val incomeExpenseRadioTypes = accountTypes[0].second
            // Turns each present id into a radio option labelled tenant, landlord, house or other,
            // and checks the first one to match the default value set below.
            accountTypes.map { it.first to if (it.first == 1) "租客" else if (it.first == 5) "业主" else if (it.first == 10) "房源" else if (it.first == 99) "其他" else "" }
                .map { RadioModel(it.first, it.second, false) }.also { it[0].isChecked = true }
                .also { accounts ->
                    elements.add(TxtElement.lightTitle("记账归属"))
                    // 类型
                    elements.add(
                        RadioButtonElement.createInstance("billType")
                            .setOptions(accounts)
                            .setValue(accounts[0])
                            .setValueToServer(Convert { hashMapOf(it.tag to it.value?.id) })
                            .valueChange {
                                // When the bill type changes, hasPay takes the new group's
                                // options, and relateHouse is cleared and retitled for the new
                                // type.
                                it.value?.let {
                                    ((form.getElementByTag("hasPay")) as? RadioButtonElement)?.let { e ->
                                        accountTypeMap[it.id]?.let { options ->
                                            e.setOptions(options)
                                            // The option lists are reused between changes, so
                                            // stale checks are cleared before the first option is
                                            // rechecked and selected.
                                            options.forEach { opt -> opt.isChecked = false }
                                            options[0].isChecked = true
                                            e.setValue(options[0])
                                        }

                                    }
                                    ((form.getElementByTag("relateHouse")) as? SearchElement)?.let { e ->
                                        e.setValue(null)
                                        val title = when (it.id) {
                                            1 -> "相关租客"
                                            5 -> "相关业主"
                                            10 -> "相关房源"
                                            else -> ""
                                        }
                                        e.setTitle(title)
                                        // The old required rule carries the previous title in its
                                        // message, so it is removed before a rule with the new
                                        // wording is added.
                                        e.removeRule()
                                        e.addRule(Rule.required("请选择$title"))
                                        e.reload()
                                    }
                                }
                            }
                            .setTitle("类型")
                    )
                    // Initial title for relateHouse. It mirrors the billType listener's mapping
                    // for the default type, because that listener only handles later changes.
                    val title = when (accountTypes[0].first) {
                        1 -> "相关租客"
                        5 -> "相关业主"
                        10 -> "相关房源"
                        else -> ""
                    }
                    elements.add(
                        // 关联房源
                        SearchElement.newInstance("relateHouse")
                            .setResponseItemToString(Convert { it.address })
                            .setFlatMapSearchKey(
                                Convert {
                                    // The search endpoint is picked from the billType value at
                                    // query time. Tenant (1) and landlord (5) use searcByBillType
                                    // with their id, house (10) uses search with 2, and any other
                                    // id yields null.
                                    when ((form.getElementByTag("billType") as? RadioButtonElement)?.value?.id ?: 0) {
                                        1 -> Net.rxRetrofit.create(HouseService::class.java).searcByBillType(1, it)
                                        5 -> Net.rxRetrofit.create(HouseService::class.java).searcByBillType(5, it)
                                        10 -> Net.rxRetrofit.create(HouseService::class.java).search(2, it)
                                        else -> null
                                    }
                                })
                            .hidden(Condition {
                                (form.getElementByTag("billType") as? RadioButtonElement)?.value?.id == 99
                            }, "billType")
                            .setDisplayValue(Convert { it.address })
                            .setValueToServer(Convert { v ->
                                hashMapOf<String, Any?>().apply {
                                    // With no selection the map stays empty. Otherwise building,
                                    // house, room and contract ids are sent, with contractId
                                    // falling back to 0L when the item has no id.
                                    v.value?.let {
                                        put("buildingId", it.buildingId)
                                        put("houseId", it.houseId)
                                        put("roomId", it.roomId)
                                        put("contractId", it.id ?: 0L)
                                    }
                                }
                            })
                            .addRule(Rule.required("请选择$title"))
                            .setTitle(title)
                    )
                    // The gap is added inside the also block, so it always sits between
                    // relateHouse and hasPay.
                    elements.add(DividerElement.gap())

                    elements.add(
                        RadioButtonElement.createInstance("hasPay")
                            .setOptions(incomeExpenseRadioTypes)
                            .setValue(incomeExpenseRadioTypes[0])
                            .setValueToServer(Convert { hashMapOf(it.tag to it.value?.id) })
                            .valueChange {
                                // Switching between income (1) and expense (2) locks the handler
                                // picker when the matching preference flag equals 1. A missing
                                // preference yields false and leaves it editable.
                                val elementByTag = form.getElementByTag("applyUserId")
                                if (elementByTag is EmployeeElement) {
                                    val lock = when (it.value?.id) {
                                        1 -> UserManager.getPreference()?.comm?.incomePerLock == 1
                                        2 -> UserManager.getPreference()?.comm?.outcomePerLock == 1
                                        else -> false
                                    }
                                    elementByTag.disable(lock)?.reload()
                                }
                            }
                            .setTitle("收入支出")
                    )
                }
            elements.add(DividerElement.gap())
            // 费用项
            elements.add(
                PushElement.createElement("prList")
                    .onClick {
                        // The element itself goes into the bundle so that AccountsFragment can
                        // work on this PushElement directly.
                        val pushElement = it as PushElement<*>
                        fragment.start(
                            AccountsFragment.newInstance(bundleOf(
                                "pushElement" to pushElement,
                            )))
                    }
                    .setTitle("费用项")
                    .setDisplayValue(Convert { it?.toString() })
                    .setNoValueDisplayText("必填")
                    .addRule(Rule.required("请添加费用项"))
            )
            // Divider between the cost items and the settlement block that follows.
            elements.add(DividerElement.gap())
            elements.add(
                PickerElement.createInstance("ifNowPay")
                    .setOptions(listOf(1, 2))
                    .setOptionToString { if (it == 1) "实际支付" else "预约支付" }
                    .valueChange { v ->
                        (form.getElementByTag("payDate") as? DatePickerElement)?.apply {
                            // Settlement option 1 means actual payment and 2 means scheduled
                            // payment. Only the date title follows the choice; the chosen date is
                            // kept.
                            v.value?.let {
                                setTitle(if (it == 1) "实际支付时间" else "预约支付时间")
                                reload()
                            }
                        }

                    }
                    .setValue(1)
                    .setTitle("结算时间")
            )

            // Defaults to the current moment and is sent as text in yyyy-MM-dd HH:mm:ss form.
            elements.add(
                DatePickerElement.createInstance("payDate")
                    .setValue(Date())
                    .setValueToServer(Convert { hashMapOf(it.tag to it.value?.format("yyyy-MM-dd HH:mm:ss")) })
                    .setTitle("实际支付时间")
            )

            // Keeps only payment methods flagged isShow whose type is 0. A missing preference
            // gives an empty list, and the first remaining entry is preselected.
            val receType = UserManager.getPreference()?.receType?.billReceTypeList?.filter { it.isShow && it.type == 0 }
                ?: emptyList()
            elements.add(
                PickerElement.createInstance("receType")
                    .setOptions(receType)
                    .setOptionToString { it.name }
                    .setTitle("支付方式")
                    .setValueToServer(Convert { hashMapOf(it.tag to it.value?.id) })
                    .setValue(receType[0])
            )

            // Applies the same lock rule as the hasPay listener to the initial income/expense
            // option.
            val disable = when (incomeExpenseRadioTypes[0].id) {
                1 -> UserManager.getPreference()?.comm?.incomePerLock == 1
                2 -> UserManager.getPreference()?.comm?.outcomePerLock == 1
                else -> false
            }
            // Defaults to the user's default employee and sends only its employeeId.
            elements.add(
                EmployeeElement("applyUserId")
                    .setValue(UserManager.getDefaultEmployee())
                    .setNoValueDisplayText("请选择")
                    .setValueToServer(Convert { hashMapOf(it.tag to it.value?.employeeId) })
                    .setTitle("经办人")
                    .disable(disable)
            )
            // The proof images picker carries no rule or hide condition, so it is always shown.
            elements.add(ImageSelectorElement("proofImages").setTitle("凭证"))

            // The three account-info entries below are wrapped so that each hides while ifNowPay
            // is 1, which is the default.
            elements.add(hidePayInfo(TxtElement.lightTitle("账户信息")))
            elements.add(hidePayInfo(EditElement.eText("payee").setHint("选填").setTitle("收款人")))
            elements.add(hidePayInfo(EditElement.eText("accountNo").setHint("选填").setTitle("收款帐号")))

            // 收款银行
            val banks = BankData.findAllSort()
            elements.add(hidePayInfo(
                PickerElement.createInstance("bankId")
                    .setOptions(banks)
                    .setOptionToString { it.name }
                    .setValueToServer(Convert { hashMapOf(it.tag to it.value?.key) })
                    .setValue(banks[0]).setTitle("收款账户")))

            // Divider before the free-text note, the last element in the form.
            elements.add(DividerElement.gap())
            elements.add(
                TextAreaElement.createInstance("description")
                    .setHint("选填")
                    .setTitle("备注")
            )
            // The list order is the display order. All elements are replaced together, so tag
            // lookups in the listeners only resolve once this call has run.
            form.replaceElements(elements)
        }

        /**
         * Returns the income/expense options for one bill-type id using that id's two permission
         * checks. An unknown id returns an empty list, so the caller leaves it out of the map.
         */
        private fun getRadioType(id: Int): List<RadioModel> {
            val accountType = arrayListOf<RadioModel>()
            when (id) {
                10 -> dealTypes(accountType, UserManager.hasPermission("JBILLH_I"),
                    UserManager.hasPermission("JBILLH_O"))
                1 -> dealTypes(accountType, UserManager.hasPermission("JBILLFM_I"),
                    UserManager.hasPermission("JBILLFM_O"))
                5 -> dealTypes(accountType, UserManager.hasPermission("JBILLFL_I"),
                    UserManager.hasPermission("JBILLFL_O"))
                99 -> dealTypes(accountType, UserManager.hasPermission("JBILLO_I"),
                    UserManager.hasPermission("JBILLO_O"))
            }
            return accountType
        }

        /**
         * Appends income (id 1) if ableIn and expense (id 2) if ableOut. With only the second
         * permission granted, the list is the expense option alone, and it is checked.
         */
        private fun dealTypes(accountType: MutableList<RadioModel>, ableIn: Boolean, ableOut: Boolean) {
            if (ableIn) {
                accountType.add(RadioModel(1, "收入", false))
            }
            if (ableOut) {
                accountType.add(RadioModel(2, "支出", false))
            }
            // Marks the first available option as the default, which matches the setValue calls
            // that pick index 0.
            if (accountType.isNotEmpty()) accountType[0].isChecked = true
        }

        // Account info is only shown for a booked payment; one settled now (ifNowPay == 1) hides it
        private fun hidePayInfo(element: Element<*>): Element<*> {
            // The condition is re-evaluated when the ifNowPay element changes, since that tag is
            // registered as its dependency.
            element.hidden(Condition { e ->
                ((e.getElementByTag("ifNowPay")) as? PickerElement<*>)?.value == 1
            }, "ifNowPay")
            return element
        }
    }
}
