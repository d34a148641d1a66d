/*
 * Lays out the tenant contract rows and keeps them in step with one ContractParam and its
 * contract. Construction shifts renewal dates, builds the rows and applies the chosen channel. The
 * channel row then drives contractType, the tip rows and the channel listener. The phone, OCR and
 * id rows fill the tenant and lock or free those rows. Sub-screens for more info, mates, included
 * fees and sign info write into the param directly when they return OK. collect copies every row
 * back, and it runs both before result is returned and before the more-info screen opens.
 */
package com.brarato.modules.contract_tenant.form.tenant

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.brarato.base.ui.BaseActivity
import com.brarato.common.UserManager
import com.brarato.ext.format
import com.brarato.ext.plus
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.PushElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.helpers.Condition
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.activity.ContainFeeActivity
import com.brarato.modules.contract_tenant.activity.MatesActivity
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity
import com.brarato.modules.contract_tenant.activity.SignInfoActivity
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.CostItem
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.bean.FmSign
import com.brarato.modules.contract_tenant.element.AuthTipElement
import com.brarato.modules.contract_tenant.element.ChannelElement
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.CostElement
import com.brarato.modules.contract_tenant.element.ESealTipElement
import com.brarato.modules.contract_tenant.element.IdTypeElement
import com.brarato.modules.contract_tenant.element.OcrElement
import com.brarato.modules.contract_tenant.element.PhoneElement
import com.brarato.modules.contract_tenant.element.PromotionElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.modules.contract_tenant.model.AuthManager
import com.brarato.modules.contract_tenant.model.CertificateManager
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.modules.contract_tenant.model.TopUpType
import com.brarato.service.entity.litepal.IdentifiableModel
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.OutputInfo
import com.brarato.service.image.ServerImage
import com.brarato.ui.form.InputElement
import com.brarato.ui.form.InputIdCardElement
import com.brarato.ui.form.TxtElement
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.functions.Consumer
import org.jetbrains.anko.intentFor
import java.util.Date

/**
 * The tenant contract form, filled from [data] into [form]: the signing channel, the tenant, the
 * terms and how it was signed. Subclasses tell what stays fixed: the tenant ([lockTenant], as on a
 * renewal, which also starts the day after the old contract ends), the channel ([lockChannel]).
 * [result] is the checked contract, or null after showing the first broken rule.
 */
abstract class BaseContractForm(
    protected val activity: BaseActivity,
    protected val form: Form,
    protected val data: ContractBag,
    private val lockTenant: Boolean = false,
    private val lockChannel: Boolean = false
) {
    /**
     * These are the bag's own objects, changed in place; result hands back this same instance.
     */
    private val param: ContractParam = data.param
    private val contract = param.contract
    /**
     * Can only be set after construction, so the channel applied during init reaches no listener.
     */
    private var onChannelChange: ((hasNext: Boolean) -> Unit)? = null
    private var onPurchase: ((TopUpType) -> Unit)? = null

    /**
     * The dates are shifted before the rows are built so the range row shows them. A renewal with
     * no old end date gets a null start.
     */
    init {
        if (param.isRenew) {
            contract.rentStart = contract.rentEnd?.toDate()?.plus(1)?.format()
            contract.rentEnd = null
        }
        // Applying the preselected channel after the rows exist lets onChannel reach the address
        // and tip rows.
        form.replaceElements(elements())
        (form.getElementByTag(CHANNEL) as? ChannelElement)?.value?.let { onChannel(it) }
    }

    /**
     * contractType 1 comes from channel type 1 in onChannel.
     */
    fun isOnline() = param.contractType == 1

    /** A platform contract makes its bills itself; the others show them next, before being saved. */
    fun hasNextStep() = param.contractType != 3

    fun setOnChannelChange(onChannelChange: (hasNext: Boolean) -> Unit) {
        this.onChannelChange = onChannelChange
    }

    fun onPurchase(onPurchase: (TopUpType) -> Unit) {
        this.onPurchase = onPurchase
    }

    /**
     * On a broken rule nothing is collected, so the contract keeps its earlier values.
     */
    val result: ContractParam?
        get() {
            if (form.extIsNotValid()) return null
            collect()
            return param
        }

    /** An online contract with an identity card not yet authenticated is checked by name and number first. */
    fun checkBeforeNext(result: ContractParam, next: () -> Unit) {
        val mate = result.flatmate
        // The check is needed only when online, the id type is 1 and the tenant is not yet bound
        // (authBinding 1). next is passed to AuthManager as its callback.
        val needCheck = isOnline() && mate.idNumType == 1 && mate.authBinding != 1
        AuthManager(activity).checkAuth(needCheck, result) { next() }
    }

    /**
     * Scrolls only when the id row is found (position 0 or more), but focuses the id row either
     * way.
     */
    fun focusIdNumInput(recyclerView: RecyclerView) {
        val position = form.elementPosition(ID_NUM)
        if (position >= 0) recyclerView.scrollToPosition(position)
        idCard()?.focus()
    }

    private fun elements(): List<Element<*>> {
        val mate = param.flatmate
        // Name, id type and id number also lock for an already bound tenant. The phone row locks
        // only for lockTenant, so it stays editable and onReactivate can undo the binding.
        val tenantLocked = lockTenant || mate.authBinding == 1
        // Read when the tip rows are evaluated, so the tips hide or show as the CHANNEL row
        // changes.
        val notOnline = Condition { !isOnline() }
        val list = ArrayList<Element<*>>()
        val channels = data.channels
        // Without channels there is no channel row, so init applies no channel and contractType
        // stays as it came.
        if (channels.isNotEmpty()) {
            list.add(TxtElement.lightTitle("签约方式"))
            list.add(ChannelElement(CHANNEL, channels).apply {
                // Prefers the contract's own channel type, then the first enabled one; with
                // neither, the row starts empty.
                value = channels.firstOrNull { it.channelType == contract.channelType }
                    ?: channels.firstOrNull { it.enabled == 1 }
                disable(lockChannel)
                valueChange(Consumer { e -> e.value?.let { onChannel(it) } })
            })
        }
        // Both tips pass top-up requests to onPurchase, which does nothing until a caller sets it.
        list.add(ESealTipElement(data.company).apply { onTopUp { onPurchase?.invoke(it) } }.hidden(notOnline, CHANNEL))
        list.add(AuthTipElement(data.authCount).apply { onTopUp { onPurchase?.invoke(it) } }.hidden(notOnline, CHANNEL))
        list.add(PromotionElement(ADDRESS).setTitle(contract.addressFull))
        list.add(OcrElement(true).onScan { output, image -> onOcr(output, image) }.setTitle("基本信息").hidden(lockTenant))
        list.add(PhoneElement().apply {
            value = mate.mobilePhone
            disable(lockTenant)
            onAuth { onAuth(it) }
            onReactivate { onAuthLost() }
        })
        list.add(InputElement.text(NAME).setHint("请输入").setTitle("姓名").setValue(mate.firstName)
            .setRequiredTitle(true).addRule(Rule.required("请输入租客姓名")).disable(tenantLocked))
        list.add(IdTypeElement().apply {
            // A missing id type is treated as type 1.
            value = mate.idNumType ?: 1
            disable(tenantLocked)
            valueChange(Consumer { e ->
                val mate = param.flatmate
                mate.idNumType = e.value ?: 1
                // The system keyboard is allowed only for id types other than 1.
                idCard()?.apply { enableShowSoftInput(mate.idNumType != 1) }?.reload()
                AuthTipElement.get(form)?.changeTip(isOnline(), mate.idNumType == 1)
            })
        })
        // Each edit of the number is parsed for gender and birthday; see parseIdNum.
        list.add(InputIdCardElement(ID_NUM, mate.idNumType == 1).setHint("请输入").onValueChange { parseIdNum(it) }
            .setTitle("证件号").setValue(mate.idNum).disable(tenantLocked))
        // Shows the filled label once a birthday is known, else the push row placeholder.
        list.add(push(MORE, "更多信息", if (mate.birthday.isNullOrEmpty()) null else "已填写") { openMore() })
        list.add(push(MATES, "入住人", matesText()) { openMates() })

        list.add(TxtElement.lightTitle("租约信息"))
        val prefs = ContractPrefs()
        // The start is fixed on a renewal. The end is fixed when the company locks the period,
        // unless the user has super permission.
        list.add(RangeElement(RENT, prefs.ownerRentDuration.map { MonthItem(it) })
            .setStartDisable(param.isRenew)
            .setEndDisable(prefs.isRentDurationLocked && !UserManager.isSuperPermission())
            .setDisableRange(data.shieldDates)
            .setValue(DoubleDate(contract.rentStart?.toDate(), contract.rentEnd?.toDate()))
            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间")))
        list.add(InputElement.float(RENT_PRICE).setHint("请输入").setTitle("租金(元/月)").setValue(contract.rentPrice)
            .setRequiredTitle(true).addRule(Rule.required("请输入租金")))
        val cycles = UserManager.cycleList(false)
        // Selects the cycle whose id equals contract.payCycle; with no match the row is empty and
        // its required rule fails.
        list.add(PickerElement.createInstance("payCycle").setOptions(cycles).setOptionToString { it.description }
            .setValue(cycles.firstOrNull { it.id == contract.payCycle }).setTitle("付款方式")
            .setRequiredTitle(true).addRule(Rule.required("请选择付款方式")))
        // Option 99 is the custom choice; with no deposit type on the contract, 1 is selected.
        list.add(PickerElement.createInstance("depositType").setOptions(listOf(0, 1, 2, 3, 99))
            .setOptionToString { if (it == 99) "自定义" else "押$it" }
            .setValue(contract.depositType ?: 1).setTitle("押金方式"))
        list.add(InputElement.float("deposit").setHint("选填").setTitle("押金(元)").setValue(contract.deposit))
        list.add(push(CONTAIN_FEES, "租金包含", containText()) { openContainFees() })
        // A new ArrayList is made so the cost row's edits reach contract.costs only through
        // collect.
        list.add(CostElement(COSTS).setValue(ArrayList(contract.costs.orEmpty())).setTitle("其他费用"))

        list.add(TxtElement.lightTitle("其他信息"))
        list.add(CheckElement("deliverNow").setValue(contract.deliverNow).setTitle("立即交割"))
        list.add(CheckElement("sendMsg").setValue(contract.sendMsg == 1).setTitle("发送签约短信"))
        list.add(push(SIGN_INFO, "签约信息", "查看") { openSignInfo() })
        list.add(TextAreaElement.createInstance("remark").setHint("备注（选填）").setValue(contract.remark).setTitle("合同备注"))
        return list
    }

    /**
     * A null text makes the row show its placeholder instead of a value.
     */
    private fun push(tag: String, title: String, text: String?, onClick: () -> Unit): Element<String> =
        PushElement.createElement<String>(tag).setTitle(title).setNoValueDisplayText("请填写")
            .setValue(text).onClick(Consumer { onClick() })

    /**
     * Changes the row's shown value only; the contract is written by the caller.
     */
    private fun setText(tag: String, text: String?) {
        (form.getElementByTag(tag) as? Element<String>)?.value = text
    }

    private fun idCard() = form.getElementByTag(ID_NUM) as? InputIdCardElement

    /** Channel type 1 is the online e-contract, 0 the paper one, any other a rental platform. */
    private fun onChannel(channel: ChannelResponse) {
        // Example: channel type 0 gives contractType 2, so not online and hasNextStep true. Type 5
        // gives 3 and hasNextStep false.
        contract.channelType = channel.channelType
        param.contractType = when (channel.channelType) {
            1 -> 1
            0 -> 2
            else -> 3
        }
        (form.getElementByTag(ADDRESS) as? PromotionElement)?.setDesc(channel)?.reload()
        AuthTipElement.get(form)?.changeTip(isOnline(), param.flatmate.idNumType == 1)
        // Passes on whether bills are shown next, so the caller can update its button.
        onChannelChange?.invoke(hasNextStep())
    }

    /** An authenticated tenant found by phone brings his name and id, which then stay fixed. */
    private fun onAuth(info: FlatmateResponse) {
        val mate = param.flatmate
        // The info is stored even when it does not bind the tenant. Only authBinding 1 locks the
        // rows.
        mate.setAuthInfo(info)
        if (mate.authBinding != 1) return
        showTenant(mate, true)
    }

    /** The phone changed after an authenticated tenant was found: his details are cleared and free again. */
    private fun onAuthLost() {
        val mate = param.flatmate
        // Nothing to undo unless bound, and a renewal's tenant stays fixed anyway.
        if (mate.authBinding != 1 || lockTenant) return
        mate.authBinding = 0
        mate.firstName = null
        mate.idNum = null
        showTenant(mate, false)
    }

    /**
     * Pushes the tenant's name, id type and number into their rows and locks or frees them; the
     * OCR row's right part shows only when free.
     */
    private fun showTenant(mate: FmSign, locked: Boolean) {
        (form.getElementByTag(NAME) as? InputElement<String>)?.apply { value = mate.firstName; disable(locked) }?.reload()
        (form.getElementByTag(IdTypeElement.KEY) as? IdTypeElement)?.apply { value = mate.idNumType ?: 1; disable(locked) }
        idCard()?.apply { value = mate.idNum; disable(locked) }?.reload()
        (form.getElementByTag(OcrElement.KEY) as? OcrElement)?.setRightShow(!locked)?.reload()
    }

    private fun onOcr(output: OutputInfo, image: ServerImage) {
        val mate = param.flatmate
        // Fills the tenant from the scan and forces id type 1. Gender is 0 for the matching sex
        // text and 1 for anything else. An empty birth becomes null, and the images are replaced
        // by the single scanned one.
        mate.firstName = output.name
        mate.idNumType = 1
        mate.idNum = output.num
        mate.gender = if (output.sex == "女") 0 else 1
        mate.birthday = output.birth.takeIf { it.isNotEmpty() }
        mate.certifsImages = mutableListOf(image)
        // A scanned tenant is not bound, so the rows stay editable.
        showTenant(mate, false)
    }

    private fun parseIdNum(num: String?) {
        val mate = param.flatmate
        // A bound tenant's details or a non-card id are not parsed.
        if (mate.authBinding == 1 || mate.idNumType != 1) return
        CertificateManager.parse(num) { gender, birthday, zodiac ->
            mate.gender = gender
            mate.birthday = birthday
            mate.constellation = zodiac
        }
    }

    private fun openMore() {
        // Collects first so the screen receives the values typed so far. On OK it replaces the
        // whole flatmate object.
        collect()
        val intent = activity.intentFor<MorePersonInfoActivity>(
            "FlatMateInfo" to param.flatmate, "isRenew" to param.isRenew, "isIdPhotoRequired" to isOnline()
        )
        activity.startForResult(intent) { code, result ->
            val mate = result?.getSerializableExtra("FlatMateInfo") as? FlatMateInfo
            if (code == Activity.RESULT_OK && mate != null) {
                param.flatmate = mate
                setText(MORE, "已填写")
            }
        }
    }

    private fun openMates() {
        activity.startForResult(activity.intentFor<MatesActivity>("mate" to param.flatmate)) { code, result ->
            if (code == Activity.RESULT_OK && result != null) {
                // The mates come back as JSON; checkInType defaults to 1 when the extra is absent.
                val type = object : TypeToken<MutableList<FmSign>>() {}.type
                param.flatmate.fmSignList = Gson().fromJson(result.getStringExtra("FmSign"), type)
                param.flatmate.checkInType = result.getIntExtra("checkInType", 1)
                setText(MATES, matesText())
            }
        }
    }

    private fun matesText(): String {
        val mate = param.flatmate
        // Example: 2 mates and checkInType 1 give "3人".
        val count = (mate.fmSignList?.size ?: 0) + mate.checkInType
        return "${count}人"
    }

    private fun openContainFees() {
        val json = Gson().toJson(contract.containFees.orEmpty())
        activity.startForResult(activity.intentFor<ContainFeeActivity>("ContainFees" to json)) { code, result ->
            if (code == Activity.RESULT_OK && result != null) {
                val type = object : TypeToken<MutableList<Int>>() {}.type
                contract.containFees = Gson().fromJson(result.getStringExtra("ContainFees"), type)
                setText(CONTAIN_FEES, containText())
            }
        }
    }

    private fun containText(): String? {
        val ids = contract.containFees.orEmpty()
        // Null when nothing is chosen, so the row shows its placeholder. Ids not in the bill list
        // are left out of the text.
        if (ids.isEmpty()) return null
        return UserManager.billList().filter { it.id in ids }.joinToString("、") { it.description }
    }

    private fun openSignInfo() {
        // An unset sign time is shown as now. On OK the four fields are overwritten with what the
        // screen returns.
        val info = ContractInfo(
            contract.sginUserId, contract.actSginTime ?: Date().format(), contract.tagId, contract.parentId
        )
        activity.startForResult(activity.intentFor<SignInfoActivity>("ContractInfo" to info)) { code, result ->
            val back = result?.getSerializableExtra("ContractInfo") as? ContractInfo
            if (code == Activity.RESULT_OK && back != null) {
                contract.sginUserId = back.sginUserId
                contract.actSginTime = back.actSginTime
                contract.tagId = back.tagId
                contract.parentId = back.parentId
            }
        }
    }

    /** Takes what the rows hold into the contract; the sub-screens write theirs when they return. */
    @Suppress("UNCHECKED_CAST")
    private fun collect() {
        form.clearFocus()
        fun <T> value(tag: String) = form.getElementByTag(tag)?.value as T?
        val mate = param.flatmate
        // Phone, name and id number keep their earlier values when their rows give null, and the
        // id type falls back to 1. The fields below are overwritten even with null.
        mate.mobilePhone = PhoneElement[form]?.value ?: mate.mobilePhone
        mate.firstName = value(NAME) ?: mate.firstName
        mate.idNumType = value(IdTypeElement.KEY) ?: 1
        mate.idNum = value(ID_NUM) ?: mate.idNum
        value<DoubleDate>(RENT)?.let {
            contract.rentStart = it.startDate?.format()
            contract.rentEnd = it.endDate?.format()
        }
        contract.rentPrice = value(RENT_PRICE)
        contract.payCycle = value<IdentifiableModel>("payCycle")?.id
        contract.depositType = value("depositType")
        contract.deposit = value("deposit")
        contract.costs = value(COSTS)
        contract.deliverNow = value<Boolean>("deliverNow") == true
        // The check row's Boolean is stored as 1 or 0.
        contract.sendMsg = if (value<Boolean>("sendMsg") == true) 1 else 0
        contract.remark = value("remark")
        // Defaults an unset signer (0) to the default employee, or leaves 0 if there is none. An
        // unset sign time becomes now.
        if (contract.sginUserId == 0) contract.sginUserId = UserManager.getDefaultEmployee()?.employeeId ?: 0
        if (contract.actSginTime == null) contract.actSginTime = Date().format()
    }

    /**
     * Public so other code can look rows up by tag.
     */
    companion object {
        const val CHANNEL = "channel"
        const val ADDRESS = "address"
        const val NAME = "firstName"
        const val ID_NUM = "idNum"
        const val MORE = "more"
        const val MATES = "mates"
        const val RENT = "rent"
        const val RENT_PRICE = "rentPrice"
        const val CONTAIN_FEES = "containFees"
        const val COSTS = "costs"
        const val SIGN_INFO = "signInfo"
    }
}
