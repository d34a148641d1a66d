/*
 * Builds the renewal step's form from the contract and signer passed in, and hands its values to
 * the hosting screen over EventBus. The signer's name and phone are shown locked. The term, rent,
 * payment cycle, deposit type, signer and signing date start from the old contract.
 * DepositFeeConOperate lays out the deposits and fees. Every action validates the whole form
 * through post and sends nothing when any rule fails.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.common.UserManager
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.format
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.EditElement
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.form.model.helpers.MonthItem
import com.brarato.form.rule.Rule
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.ui.fragment.create.BaseContractFragment
import com.brarato.modules.contract.ui.fragment.model.DepositFeeConOperate
import com.brarato.modules.contract_tenant.element.CheckElement
import com.brarato.modules.contract_tenant.element.EmployeeElement
import com.brarato.modules.contract_tenant.element.RangeElement
import com.brarato.modules.contract_tenant.model.ContractPrefs
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.ImageSelectorElement
import com.brarato.ui.form.TxtElement
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 * A contract renewed: the signer stays, the new term starts where the screen says (the day after
 * the old one ends) and its end, rent and payment are chosen again; the old deposits and fees are
 * shown. Its values go to the screen as EVENTBUS_CONTRACT_FINISHED, EVENTBUS_CONTRACT_PREVIEW_BILL
 * or (the title bar's action) EVENTBUS_CONTRACT_PREVIEW_CONTRACT.
 */
class RenewalContractFragment : BaseContractFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Button labels are set before the arguments are read, so they show even when the form
        // stays empty.
        btnPreviewBill.text = "预览账单"
        nextButton.text = "完成"
        // isOwner picks the heading, the cycle options, and whether the e-contract flag is added.
        val isOwner = arguments?.getBoolean("isOwner") ?: false
        // Without this argument the form is left empty, though both buttons still post.
        val zip = arguments?.getSerializable("contractInfoZipPersonResponse") as? ContractInfoZipPersonResponse ?: return
        val info = zip.contractInfoResponse
        val person = zip.contractPersonResponse
        // Serves as the picker's options and to find the old paymentCycle. An id not among them
        // leaves the picker empty, and its required rule then blocks posting.
        val cycles = UserManager.cycleList(isOwner)
        // Made before the list so its own employees can be searched for the old signer.
        val employee = EmployeeElement("sginUserId")
        val list = ArrayList<Element<*>>()
        list.add(TxtElement.lightTitle(if (isOwner) "业主" else "租客"))
        list.add(TextElement.disable("姓名", person.firstName))
        list.add(TextElement.disable("手机号", person.mobilePhone))
        list.add(TxtElement.lightTitle("续租信息"))
        // The start is locked to the date given. Term options come from
        // ContractPrefs.ownerRentDuration for owner and tenant alike. Both dates must be chosen,
        // and they go to the server as formatted rentStart and rentEnd.
        list.add(RangeElement("RENT", ContractPrefs().ownerRentDuration.map { MonthItem(it) })
            .setStartDisable(true)
            .setValue(DoubleDate(info.rentStart?.toDate(), info.rentEnd?.toDate()))
            .addRule(Rule.doubleDateRule("请选择合同开始时间", "请选择合同结束时间"))
            .setValueToServer { mapOf("rentStart" to it.value?.startDate?.format(), "rentEnd" to it.value?.endDate?.format()) })
        // minFloat rejects any amount below 0.1, zero included, and an empty field gets its own
        // message.
        list.add(EditElement.eFloat("rentPrice").setHint("必填").setTitle("月租金（元）").setValue(info.rentPrice)
            .addRule(Rule.minFloat(0.1f, "月租金必须大于0.1", "请填写月租金")))
        // The server gets the picked option's id, not the option itself.
        list.add(PickerElement.createInstance("paymentCycle").setOptions(cycles).setOptionToString { it.description }
            .setValue(cycles.firstOrNull { it.id == info.paymentCycle }).setTitle("付款方式")
            .addRule(Rule.required("请选择付款方式")).setValueToServer { mapOf("paymentCycle" to it.value?.id) })
        // Options are 0 for no deposit, 1 to 3 shown with their count, and 99 for custom. A
        // contract without depositType starts at 1.
        list.add(PickerElement.createInstance("depositType").setOptions(listOf(0, 1, 2, 3, 99))
            .setOptionToString { if (it == 99) "押自定义" else if (it == 0) "无押金" else "押$it" }
            .setValue(info.depositType ?: 1).setTitle("押金方式"))
        // A missing deposit or fee JSON is passed on as an empty string.
        DepositFeeConOperate.createDepositElement(info.depositCon ?: "", list, isOwner, true)
        DepositFeeConOperate.createFeeConElement(info.feeCon ?: "", list, isOwner)
        list.add(TxtElement.lightTitle("其他信息"))
        // The old signer is looked up by employeeId. When none matches, the user's default
        // employee is used, and the server gets only the employeeId.
        list.add(employee.setValue(employee.employees.firstOrNull { it.employeeId == info.sginUserId }
            ?: UserManager.getDefaultEmployee()).setTitle("签约人")
            .setValueToServer { mapOf("sginUserId" to it.value?.employeeId) })
        // Today is used when the old contract has no signing time.
        list.add(DatePickerElement.createInstance("actSginTime").setValue(info.actSginTime?.toDate() ?: Date())
            .setTitle("签约时间").addRule(Rule.required("请选择签约时间")))
        // The SMS flag starts ticked; the e-contract flag, added for tenants only, starts
        // unticked.
        list.add(flag("sendMsg", "发送签约短信", true))
        if (!isOwner) list.add(flag("preing", "电子合同", false))
        list.add(ImageSelectorElement("contractImages").setTitle("合同附件"))
        list.add(TextAreaElement.createInstance("remark").setHint("备注（选填）").setTitle("合同备注"))
        // replaceElements puts the whole list in at once, in the order it was built.
        form.replaceElements(list)
    }

    /** A tick sent as 1 or 0. */
    private fun flag(tag: String, title: String, on: Boolean) = CheckElement(tag).setValue(on).setTitle(title)
        .setValueToServer { mapOf(tag to if (it.value == true) 1 else 0) }

    override fun setTitleBar(titleBar: TitleBar) {
        titleBar.title = "续租"
        // The contract preview goes through post too, so it is validated like the buttons.
        titleBar.addAction(object : TitleBar.TextAction("预览合同") {
            override fun performAction(view: View) = post(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_CONTRACT)
        })
    }

    override fun clickNext() = post(EventBusEnum.EVENTBUS_CONTRACT_FINISHED)

    override fun clickPreviewBill() = post(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL)

    private fun post(message: EventBusEnum) {
        // extIsNotValid returns true when a rule fails, and then no event is posted.
        if (form.extIsNotValid()) return
        EventBus.getDefault().post(ActivityEvent(message, form.getValues(false)))
    }

    companion object {
        /**
         * The bundle carries "isOwner" and the ContractInfoZipPersonResponse under
         * "contractInfoZipPersonResponse".
         */
        fun newInstance(bundle: Bundle?) = RenewalContractFragment().apply { arguments = bundle }
    }
}
