/*
 * Builds the tenant contract-creation form: create() assembles every element in display order and
 * hands the list to Form.replaceElements, and the listeners attached along the way look up sibling
 * elements by tag ("price", "DEPOSIT_NORMAL", "paymentCycle", "paidType", "firstName",
 * "ELEMENT_CREDENTIALS") only when they fire, after the form holds them. Rent prices from the
 * RentPriceResponse are parsed once into a six-slot list indexed by payment cycle id. That list,
 * together with UserManager.discountPermission(), decides whether the monthly rent field is locked
 * and whether the custom-deposit option 99 is offered. The deposit follows from rent times the
 * deposit multiplier chosen in the payment picker. The phone element's auth and reactivate
 * callbacks and the OCR scan fill, lock or unlock the name and credential elements through
 * setAuthInfo, setAuthInfoEditable and onOcrResult.
 */
package com.brarato.ui.form.create

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.brarato.base.utils.ext.showMsg
import com.brarato.common.UserManager
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.ext.toFloat
import com.brarato.ext.toDate
import com.brarato.ext.format
import com.brarato.pref
import com.brarato.form.helper.Form
import com.brarato.form.model.AddElement
import com.brarato.form.model.CommonBothHeader
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.DoubleDatePickerElement2
import com.brarato.form.model.DoublePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleValue
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.ui.fragment.create.CredentialsFragment
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.entity.response.RentPrice
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.service.image.ServerImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.TxtElement
import com.brarato.ui.form.FeeItemElement
import com.brarato.ui.form.FeeOnElement
import com.brarato.ui.form.model.FeeItem
import com.brarato.ui.form.model.FeeCon
import com.brarato.ui.form.rule.FeeConRule
import com.brarato.modules.contract.ui.fragment.model.ConventDepositRule
import com.brarato.service.entity.response.CycleModel
import com.brarato.form.model.helpers.DoubleDate
import faraday.utils.FaradayMedia
import java.util.Date

/**
 * The constructor is private, so instances come only from the companion's create(), which builds
 * the form once and discards the instance; the DataBag supplies the target form, the fragment used
 * for navigation, the action kind and the optional price response.
 */
class CreateContractForm private constructor(data: DataBag) {
    private val form = data.form
    private val baseMyFragment = data.baseMyFragment
    private val contractActionEnum: ContractActionEnum = data.contractActionEnum
    private val rentPrice: RentPriceResponse? = data.rentPrice
    /**
     * Slot order matches the cycle-id switch used below: ids 1, 2, 3, 4, 6 and 12 map to slots 0
     * to 5. Slot 3 is always null, so cycle id 4 never has a preset price. The whole list is null
     * when no price response was given.
     */
    private val rentPrices: ArrayList<RentPrice?>? = rentPrice?.let {
        arrayListOf(
            getRentPrice(it.monthRe),
            getRentPrice(it.monthTRe),
            getRentPrice(it.quarterRe),
            null,
            getRentPrice(it.halfYearRe),
            getRentPrice(it.yearRe)
        )
    }


    /**
     * Default payment cycle, used both to pick the initial price and as the left value of the
     * payment picker.
     */
    private val defaultCycle = UserManager.getDefaultFlCycle()

    /**
     * For example, a default cycle id of 6 selects slot 4 (half-year price), while an unknown id
     * gives -1 and getOrNull returns null, leaving no preset price.
     */
    private val defaultRentPrice = rentPrices?.getOrNull(
        when (defaultCycle?.id) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            6 -> 4
            12 -> 5
            else -> -1
        }
    )

    /**
     * The rent field starts locked only when a preset price exists and the user's discount
     * permission is 4; this matches the removal of option 99 further down, so a fixed price also
     * rules out a custom deposit.
     */
    private val disablePrice: Boolean =
        defaultRentPrice?.price != null && UserManager.discountPermission() == 4


    companion object {

        /**
         * Static so the phone element's onAuth callback and other callers can apply a flatmate's
         * verification state to any Form holding these tags; every lookup uses as?, so a missing
         * or differently typed element is silently skipped.
         */
        fun setAuthInfo(form: Form, flatmate: FlatmateResponse) {
            //房客  认证房客信息
            val authBinding = (flatmate.authBinding == 1)
            val nameElement = form.getElementByTag("firstName") as? InputElement<String>
            val credElement = form.getElementByTag("ELEMENT_CREDENTIALS") as? PushElement<CredentialValue>
            val headerElement = form.getElementByTag("基本信息") as? CommonBothHeader
            // The existing credential value is reused when present so its other fields survive;
            // only isAuth and, when authenticated, the fields from setAuth(flatmate) are
            // overwritten.
            val value = credElement?.value ?: CredentialValue()
            value.isAuth = authBinding
            if (authBinding) {
                //设置firstName
                nameElement?.setValue(flatmate.firstName)
                value.setAuth(flatmate)
            }
            credElement?.setValue(value)

            // When not authenticated the name and credentials are unlocked but their current
            // values are kept; clearing them is left to setAuthInfoEditable.
            nameElement?.disable(authBinding)
            nameElement?.reload()

            credElement?.setEditable(!authBinding)
            credElement?.reload()

            // The header's right-side control is hidden while the tenant is authenticated and
            // shown again otherwise.
            headerElement?.setRightShow(!authBinding)
            headerElement?.reload()
        }

        /**
         * Only entry point; name and phone prefill the name input and phone element and may be
         * null.
         */
        fun create(data: DataBag, name: String? = null, phone: String? = null) {
            CreateContractForm(data).create(name, phone)
        }
    }

    /**
     * Backed by the pref delegate with default false; showTipAtFirstAdd sets it to true, so the
     * swipe hint appears only while it still reads false.
     */
    private var shareFirstAddKEY by pref(false)


    /**
     * Returns a price only when the JSON parses to a RentPrice whose enable is exactly true; a
     * disabled entry, a null result or any exception thrown while parsing all yield null, so one
     * malformed field never aborts form construction.
     */
    private fun getRentPrice(rentPriceValue: String?): RentPrice? {
        return try {
            val rentPrice = Gson().fromJson(rentPriceValue, RentPrice::class.java)
            if (rentPrice?.enable == true) {
                return rentPrice
            }
            return null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Elements are collected in display order and installed in one replaceElements call at the
     * end; the listeners below resolve siblings by tag lazily, which is why the payment picker can
     * refer to "price" even though that element is added after it.
     */
    private fun create(name: String? = null, phone: String? = null) {
        val elements: ArrayList<Element<*>> = arrayListOf()

        //OCR
        elements.add(
            OcrElement(false)
                .onScan { output, image ->
                    onOcrResult(output, image)
                }
                .setTitle("基本信息")
        )

        //Phone
        val phoneElement =
            PhoneElement(false).onValueChange { }
                .onAuth {
                    // Verified flatmate data locks the name and credential fields.
                    setAuthInfo(form, it)
                }
                .onReactivate {
                    // Reactivation undoes the lock and clears any values that came from
                    // verification.
                    setAuthInfoEditable(form)
                }
        phoneElement.setValue(phone)
        // The server map key differs from the element's tag.
        phoneElement.setValueToServer {
            hashMapOf(
                "mobilePhone" to it.value
            )
        }

        elements.add(
            phoneElement.setDecoration(true)
        )

        //姓名
        elements.add(
            InputElement.text("firstName")
                .showTip("若证件信息不符，请联系客服。")
                .setHint("必填").setTitle("姓名")
                .setValue(name)
                .setRequiredTitle(true)
                .addRule(
                    Rule.required(
                        "请填写姓名"
                    )
                )
        )
        elements.add(
            PushElement.createElement<CredentialValue>(
                "ELEMENT_CREDENTIALS"
            )
                .setTitle("证件信息")
                .setNoValueDisplayText("选填")
                .onClick {
                    // The element itself is passed in the bundle under "pushElement" so
                    // CredentialsFragment can edit its value directly.
                    baseMyFragment.start(
                        CredentialsFragment.newInstance(bundleOf("pushElement" to it))
                    )
                }
        )

        //收款信息
        elements.add(TxtElement.lightTitle("银行信息"))

        //收款人
        elements.add(
            EditElement.eText("payee")
                .setHint("选填")
                .setTitle("收款人")
        )

        //收款账号
        elements.add(
            EditElement.eText("bankNo")
                .setHint("选填").setTitle("收款账号")
        )
        //开户行
        elements.add(
            PickerElement.createInstance<BankData>("bankId")
                .setOptions(BankData.findAllSort())
                .setOptionToString {
                    it.name
                }
                .setValueToServer {
                    // Only the bank's key is sent, under the element's own tag; no selection sends
                    // null.
                    val value = it.value
                    hashMapOf(
                        it.tag to value?.key
                    )
                }
                .setNoValueDisplayText("请选择")
                .setTitle("银行")
        )


        //合同周期
        elements.add(
            TxtElement.lightTitle("合同周期")
        )

        // Supplies the selectable rent durations and the flag that can lock the end date.
        val contractPrefs = ContractPrefs()

        elements.add(
            DoubleDatePickerElement2.newInstance(
                "RENT", contractPrefs.ownerRentDuration.map {
                    MonthItem(it)
                }
            )
                .setStartTitle("合同开始时间")
                .setEndTitle("合同结束时间")
                .setEndDisable(
                    !UserManager.isSuperPermission() && contractPrefs.isRentDurationLocked
                )
                .addRule(
                    Rule.doubleDateRule(
                        "请选择合同开始时间",
                        "请选择合同结束时间"
                    )
                )
                .setValueToServer {
                    val value = it.value

                    // Each date is added only when set, so an incomplete range sends only the key
                    // it has; both are formatted with the shared format() extension.
                    hashMapOf<String?, Any?>().also { map ->
                        value?.startDate?.apply {
                            map["rentStart"] = this.format()
                        }
                        value?.endDate?.apply {
                            map["rentEnd"] = this.format()
                        }
                    }
                }
        )

        // 合同类型
        elements.add(
            PickerElement.createInstance<Int>("rentType")
                .setOptions(listOf(1, 2))
                .setOptionToString { if (it == 1) "天收租" else "当月" }
                .disable(true)
                .setTitle("类型")
                .setValue(1)
        )

        //rentType:1


        //base数据
        val baseData = mutableListOf(99, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)

        // Mirrors disablePrice for the initial cycle: a preset price that may not be discounted
        // removes the custom option before the picker first shows.
        if (rentPrices != null && defaultRentPrice?.price != null) {
            //检查是不是要放弃自定义
            if (UserManager.discountPermission() == 4) {
                if (baseData.contains(99)) {
                    baseData.remove(99)
                }
            }
        }

        //payCycle
        elements.add(
            DoublePickerElement.createInstance(
                "paymentCycle",
                UserManager.cycleList(false)
            )
                .setRightData(baseData)
                .setLeftOptionToString {
                    it.description
                }
                .setRightOptionToString {
                    it.toString()
                }.onLeftSelected {
                    // Same cycle-id-to-slot mapping as defaultRentPrice; e.g. id 12 selects slot 5
                    // (yearly price).
                    val index = when (it.leftValue?.id) {
                        1 -> 0
                        2 -> 1
                        3 -> 2
                        4 -> 3
                        6 -> 4
                        12 -> 5
                        else -> -1
                    }
                    if (index >= 0) {
                        val rentPriceAny = rentPrices?.getOrNull(index)
                        // Custom is offered again when the chosen cycle has no preset price or the
                        // user may discount; otherwise it is removed. The contains checks keep 99
                        // from being added twice, and it always goes back to the front.
                        if (rentPriceAny?.price == null || UserManager.discountPermission() != 4) {
                            //没有设置定价，或者允许打折，则给自定义的空间
                            if (!baseData.contains(99)) {
                                baseData.add(0, 99)
                            }
                        } else {
                            //有定价，且不可以打折，去掉自定义的空间
                            if (baseData.contains(99)) {
                                baseData.remove(99)
                            }
                        }
                    } else {
                        // Cycles outside the mapping never have a preset price, so custom is
                        // always allowed.
                        if (!baseData.contains(99)) {
                            baseData.add(0, 99)
                        }
                    }

                    // The same mutated list is handed back so the right column reflects the
                    // change.
                    it.setRightData(baseData)
                }.onLeftChanged {

                    // Changing the cycle overwrites the rent with that cycle's preset price, or
                    // clears it when there is none or no price list at all.
                    val price = form.getElementByTag("price") as? EditElement<Float>

                    val index = when (it.id) {
                        1 -> 0
                        2 -> 1
                        3 -> 2
                        4 -> 3
                        6 -> 4
                        12 -> 5
                        else -> -1
                    }
                    if (rentPrices != null && index >= 0) {
                        price?.setValue(rentPrices[index]?.price.toFloat())

                        // A filled preset price is locked only under discount permission 4; a
                        // cleared field is always editable.
                        if (price?.value != null) {
                            price.disable(UserManager.discountPermission() == 4)
                        } else {
                            price?.disable(false)
                        }

                    } else {
                        price?.setValue(null)
                        price?.disable(false)
                    }

                }
                .setValueToServer {
                    // One picker supplies two server fields: the cycle id under the element's tag
                    // and the deposit option, including 99 or 0, under "depositType".
                    val value = it.value
                    hashMapOf<String?, Any?>().also { map ->
                        value?.apply {
                            map[it.tag] = this.l.id
                            map["depositType"] = this.r
                        }
                    }
                }
                .valueChange {
                    val value = it.value

                    if (value != null) {

                        val depositNormalEle =
                            form.getElementByTag("DEPOSIT_NORMAL") as? EditElement<Float>

                        val priceEle = form.getElementByTag("price") as? EditElement<Float>
                        // The deposit follows the chosen option. Example: rent 2000 with option 2
                        // sets the deposit to 4000 and locks it.
                        when (value.r) {
                            99 -> {
                                //自定义的时候
                                depositNormalEle?.disable(false)
                                // Only the custom branch reloads the deposit element; the other
                                // branches change its value and disabled state without calling
                                // reload.
                                depositNormalEle?.reload()
                            }
                            0 -> {
                                //无押金不可以编辑
                                depositNormalEle?.setValue(0f)
                                depositNormalEle?.disable(true)
                            }
                            else -> {
                                //非自定义的时候
                                depositNormalEle?.disable(true)
                                val price = priceEle?.value
                                if (price != null) {
                                    //更新价格
                                    depositNormalEle?.setValue(price * value.r)
                                } else {
                                    // With no rent entered, price is null here, so the deposit is
                                    // cleared.
                                    depositNormalEle?.setValue(price)
                                }
                            }
                        }
                    }
                }
                .setDisplayValue {
                    "${it.l.description} / ${
                        when (it.r) {
                            99 -> "押自定义"
                            0 -> "无押金"
                            else -> "押${it.r}"
                        }
                    }"
                }
                .setTitle("付款方式")
                .setValue(DoubleValue.fromLR(defaultCycle, 1))
        )


        // Rent must be at least 0.1, with a separate message for an empty field.
        val price = EditElement.eFloat("price").setHint("必填").addRule(
            Rule.minFloat(
                0.1f,
                "月租金必须大于0.1",
                "请填写月租金"
            )
        ).setTitle("月租金（元）")
            .valueChange {
                //执行修改定金
                val depositNormalEle =
                    form.getElementByTag("DEPOSIT_NORMAL") as? EditElement<Float>

                val pre =
                    form.getElementByTag("paymentCycle") as? DoublePickerElement<*, *>

                // Recomputes the deposit only for multiplier options; custom (99) keeps the user's
                // own figure and none (0) stays at 0.
                val preData = pre?.value as? DoubleValue<*, *>
                if (preData != null && preData.r != 99 && preData.r != 0) {
                    //执行修改定金
                    val value = it.value
                    if (value != null && depositNormalEle != null) {
                        //更新价格
                        depositNormalEle.setValue(value * (preData.r as Number).toFloat())
                    }
                    if (it.value == null) {
                        depositNormalEle?.setValue(null)
                    }
                }
            }


        elements.add(
            price
                .setValue(this.defaultRentPrice?.price.toFloat())
                .disable(disablePrice)
        )

        // The regular deposit is sent as a FeeItem built with the first deposit kind whose
        // description matches this title; if no kind matches, the map stays empty and no deposit
        // is sent.
        val depositEleNormal = EditElement.eFloat("DEPOSIT_NORMAL")
            .setHint("选填")
            .setTitle("常规押金")
            .setValueToServer {

                val value = it.value

                hashMapOf<String?, Any?>().also { map ->
                    UserManager.depositList(false).asSequence()
                        .filter { it.description == "常规押金" }.elementAtOrNull(0)?.let { de ->
                            map[it.tag] = FeeItem(0, de, value).server()
                        }
                }
            }
        elements.add(
            depositEleNormal
                .setValue(this.defaultRentPrice?.price.toFloat())
                .disable(true)
        )

        //支付日期
        val list = UserManager.advanceList(true)
        val advance = UserManager.getDefaultFlAdvance()
        //基数数组
        val numberList = (1..31).toMutableList()

        elements.add(
            DoublePickerElement.createInstance("advanceType", list)
                .setRightData(numberList)
                .setRightOptionToString { "" + it + if (advance?.id == 1 || advance?.id == 5) "天收租" else "号收租" }
                .onLeftSelected {
                    // Only left id 1 offers day 0. Because 0 is only ever inserted at index 0,
                    // removeAt(0) removes exactly that entry.
                    if (it.leftValue?.id == 1) {
                        if (!numberList.contains(0)) {
                            numberList.add(0, 0)
                        }
                    } else {
                        if (numberList.contains(0)) {
                            numberList.removeAt(0)
                        }
                    }
                    it.setRightData(numberList)
                    // After any left selection the right labels become plain numbers, replacing
                    // the suffixed labels set above.
                    it.setRightOptionToString { num -> "" + num }
                }
                .setLeftOptionToString {
                    it.description
                }
                .setValueToServer {
                    val value = it.value
                    hashMapOf<String?, Any?>().also { map ->
                        value?.apply {
                            // Sends the advance type id under the tag and the chosen day under
                            // "advance".
                            map[it.tag] = this.l.id
                            map["advance"] = this.r
                        }
                    }
                }
                .setDisplayValue {
                    "${it.l.description}${it.r}${when (it.l.id) {
                        1 -> "天收租"
                        5 -> "天收租"
                        else -> "号收租"
                    }}"
                }
                .setNoValueDisplayText("请选择")
                .addRule(
                    Rule.required(
                        "请填写支付时间"
                    )
                )

                .setTitle("支付时间").setValue(
                    DoubleValue.fromLR(advance, advance?.advance)
                )
        )

        //押金
        val addKind = UserManager.depositList(true).filter {
            it.description != "常规押金"
        }

        if (addKind.isNotEmpty()) {
            elements.add(TxtElement.lightTitle("押金"))
            elements.add(
                AddElement.createElement<FeeItem>(
                    "depositCon",
                    AddElement.Adder { i ->
                        FeeItemElement.createElement("deposit_$i")
                            .setHint("必填")
                            .setOptions(addKind)
                            .setValue(if (addKind.isNotEmpty()) FeeItem(0, addKind[0], null) else null)
                            .addRule(ConventDepositRule())
                    },
                    null
                )
                    .onClick {
                        // The first add shows the swipe-to-delete hint once.
                        showTipAtFirstAdd()
                    }
            )
        }

        //加收费用
        elements.add(TxtElement.lightTitle("加收费用"))

        val feeCategory = UserManager.addFeeList(true)

        val feeCycle = UserManager.feeOnCycleList(true)

        // Each added row gets an indexed tag and defaults to the first fee category with
        // CycleModel(13, ...) as its cycle, or no value when there are no categories.
        elements.add(
            AddElement.createElement<FeeCon>(
                "feeCon",
                AddElement.Adder { i ->
                    FeeOnElement.createElement("feeCon_$i", true)
                        .setLeftOption(feeCategory)
                        .setRightOption(feeCycle)
                        .setHint("必填")
                        .setValue(
                            if (feeCategory.isNotEmpty()) FeeCon(
                                feeCategory[0],
                                CycleModel(13, "随租金付"),
                                null
                            ) else null
                        )
                        .addRule(FeeConRule())

                },
                AddElement.Pre { element ->
                    element as FeeOnElement
                }
            )
                .onClick {
                    // Same one-time swipe hint as the deposit rows.
                    showTipAtFirstAdd()
                }
        )



        //已付金额

        if (UserManager.hasPermission("BILLFM_FK") && (contractActionEnum == ContractActionEnum.ACTION_CREATE || contractActionEnum == ContractActionEnum.ACTION_RESET)) {
            elements.add(TxtElement.lightTitle("已付金额"))

            // Defaults to 3, which hides the payment fields below until the user picks 1.
            elements.add(
                PickerElement.createInstance<Int>("paidType")
                    .setOptions(
                        listOf(3, 1)
                    )
                    .setOptionToString {
                        it.toString()
                    }
                    .setValue(3)
                    .setTitle("类型")
            )

            val list = UserManager.receTypeList(true)


            //识别默认值
            var defaultServerIncomeType = UserManager.getDefaultRaceType(true)

            if (defaultServerIncomeType == null) {
                defaultServerIncomeType =
                    list.asSequence().filter { e -> e.description == UserManager.CHECK_MUST }
                        .elementAtOrNull(0)
            }

            // paidType 为 3 时隐藏付款相关项
            val HidePay =
                { element: Element<*> ->
                    element.hidden(Condition { it ->
                        val value =
                            (it.getElementByTag("paidType") as? PickerElement<*>)?.value
                        if (value == 3) {
                            return@Condition true
                        }
                        return@Condition false
                    }, "paidType")
                    element
                }

            elements.add(
                HidePay(
                    PickerElement.createInstance<IdentifiableModel>("receType")
                        .setOptions(list)
                        .setOptionToString {
                            it.description
                        }
                        .setTitle("支付方式")
                        .setValueToServer {
                            // Sends only the payment method id.
                            val value = it.value
                            hashMapOf<String?, Any?>().also { map ->
                                map[it.tag] = value?.id
                            }
                        }
                        .setValue(
                            if (defaultServerIncomeType != null) defaultServerIncomeType else {
                                if (list.isNotEmpty()) {
                                    list[0]
                                } else null
                            }
                        )
                )
            )

            elements.add(
                HidePay(
                    EditElement.eFloat("paid").setHint("选填")
                ).setTitle("已付金额")
            )

            elements.add(
                HidePay(
                    ImageSelectorElement(
                        "proofImages"
                    )
                ).setTitle("凭证")
            )
        }


        //其他信息
        elements.add(
            DividerElement.gap()
        )
        // Defaults to the user's default employee and sends only its employeeId.
        elements.add(
            EmployeeElement("sginUserId")
                .setValue(UserManager.getDefaultEmployee())
                .setNoValueDisplayText("请选择")
                .setValueToServer {
                    val value = it.value
                    hashMapOf<String?, Any?>().also { map ->
                        map[it.tag] = value?.employeeId
                    }
                }
                .setTitle("签约人")
        )

        // The signing date defaults to the moment the form is built.
        elements.add(
            DatePickerElement.createInstance("actSginTime")
                .setNoValueDisplayText("请选择")
                .setTitle("签约时间")
                .setValue(Date())
        )

        // Parallel lists: each id's label sits at the same index. Every option comes from tagIds,
        // so indexOf always finds a position in tagIdNames.
        val tagIds = listOf(1, 5, 10, 15)
        val tagIdNames = listOf("新签", "续租", "转租", "换房")

        elements.add(
            PickerElement.createInstance<Int>("tagId")
                .setOptions(tagIds)
                .setOptionToString {
                    tagIdNames[tagIds.indexOf(it)]
                }
                .setValue(tagIds[0])
                .setTitle("合同类型")
        )

        elements.add(
            ImageSelectorElement(
                "contractImages"
            ).setTitle("合同附件")
        )

        elements.add(
            EditElement.eText("contractNum")
                .setHint("选填").setTitle("合同编号")
        )


        elements.add(
            DividerElement.gap()
        )
        elements.add(
            TextAreaElement.createInstance("remark")
                .setHint("备注（选填）")
                .setTitle("合同备注")
        )
        elements.add(DividerElement.gap())

        // Replaces the form's contents, so calling create again rebuilds the whole form.
        form.replaceElements(elements)
    }

    /**
     * Reverses setAuthInfo: values are cleared only when the current credential was marked
     * authenticated, so data the user typed manually survives; the name, credentials and header
     * control are always unlocked.
     */
    private fun setAuthInfoEditable(form: Form) {
        //房客  恢复房客信息可编辑
        val nameElement = form.getElementByTag("firstName") as? InputElement<String>
        val credElement = form.getElementByTag("ELEMENT_CREDENTIALS") as? PushElement<CredentialValue>
        val value = credElement?.value ?: CredentialValue()
        if (value.isAuth) {
            nameElement?.setValue(null)
            credElement?.setValue(CredentialValue())
        }
        nameElement?.disable(false)
        nameElement?.reload()

        credElement?.setEditable(true)
        credElement?.reload()

        val headerElement = form.getElementByTag("基本信息") as? CommonBothHeader
        headerElement?.setRightShow(true)
        headerElement?.reload()
    }


    /**
     * Fills the name and a fresh CredentialValue from the OCR output, which replaces any earlier
     * credential data, then opens CredentialsFragment so the user can review it; nothing is opened
     * when the credential element is absent.
     */
    private fun onOcrResult(outputInfo: OutputInfo, image: ServerImage) {
        val nameElement = form.getElementByTag("firstName") as? InputElement<String>
        val credElement = form.getElementByTag("ELEMENT_CREDENTIALS") as? PushElement<CredentialValue>

        nameElement?.setValue(outputInfo.name)
        //填写证件信息
        val certificate = CredentialValue()
        certificate.idNum = outputInfo.num
        certificate.birthday = outputInfo.birth.toDate()
        certificate.certifsImages = FaradayMedia.fromServer(image.name)
        // Any sex value other than the exact string "女" yields gender 1.
        certificate.gender = if (outputInfo.sex == "女") 0 else 1
        certificate.idcardTypeData = IdCardTypeData.findByKey(1)

        if (credElement != null) {
            credElement.setValue(certificate)
            baseMyFragment.start(
                CredentialsFragment.newInstance(
                    Bundle().also {
                        // putParcelable requires the element to be Parcelable; the fragment
                        // receives the same element instance that was just updated.
                        it.putParcelable("pushElement", credElement)
                    }
                )
            )
        }
    }


    /**
     * Reads and sets the flag in that order so the message shows at most once per stored flag
     * value.
     */
    private fun showTipAtFirstAdd() {
        if (!shareFirstAddKEY) {
            shareFirstAddKEY = true
            showMsg("左滑可删除")
        }
    }
}
