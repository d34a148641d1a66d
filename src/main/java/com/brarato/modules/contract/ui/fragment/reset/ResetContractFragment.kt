/*
 * Builds the contract form with CreateContractForm.create, passing a DataBag of the form, this
 * fragment and the action. It fills in the signer's name and phone, then sets the rent dates,
 * price, number, remark and id details when the arguments carry a contract. Both buttons go
 * through post, which checks the form before sending its values on the default EventBus. Arguments
 * are read again for the title, so they must be set through newInstance before the view is built.
 */
package com.brarato.modules.contract.ui.fragment.reset

import android.os.Bundle
import android.view.View
import com.brarato.base.widget.TitleBar
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.enumpackage.EventBusEnum
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.model.helpers.DoubleDate
import com.brarato.modules.contract.service.entity.response.ContractInfoZipPersonResponse
import com.brarato.modules.contract.ui.fragment.create.BaseContractFragment
import com.brarato.modules.contract.ui.fragment.model.CredentialValue
import com.brarato.modules.contract.ui.fragment.model.setValue
import com.brarato.service.entity.ActivityEvent
import com.brarato.ui.form.create.CreateContractForm
import com.brarato.ui.form.create.DataBag
import org.greenrobot.eventbus.EventBus

/**
 * An owner contract filled in again: the contract form, started from the contract and its signer
 * (argument "contractInfoZipPersonResponse"); or a new one (ACTION_CREATE) from "name" and
 * "phone". Preview and next hand the checked values to the screen as
 * EVENTBUS_CONTRACT_PREVIEW_BILL and EVENTBUS_CONTRACT_FINISHED.
 */
class ResetContractFragment : BaseContractFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnPreviewBill.text = "预览账单"
        nextButton.text = "完成"
        val args = arguments
        // An action that is missing, or not a ContractActionEnum, falls back to ACTION_RESET.
        val action = args?.getSerializable("actionType") as? ContractActionEnum ?: ContractActionEnum.ACTION_RESET
        val zip = args?.getSerializable("contractInfoZipPersonResponse") as? ContractInfoZipPersonResponse
        val person = zip?.contractPersonResponse
        // The signer's name and phone from the contract win; otherwise the "name" and "phone"
        // strings are used, and either may stay null.
        CreateContractForm.create(DataBag(form, this, action), person?.firstName ?: args?.getString("name"),
            person?.mobilePhone ?: args?.getString("phone"))
        // Without contract info, the form keeps only what create set.
        val info = zip?.contractInfoResponse ?: return
        // Keys are form element tags. RENT takes both dates as one DoubleDate, and either date is
        // null when the contract lacks it.
        val values = hashMapOf<String, Any?>(
            "RENT" to DoubleDate(info.rentStart?.toDate(), info.rentEnd?.toDate()),
            "price" to info.rentPrice,
            "contractNum" to info.contractNum,
            "remark" to info.remark
        )
        // The !! holds: a non-empty idNum can only come from a non-null person.
        if (!person?.idNum.isNullOrEmpty()) values["ELEMENT_CREDENTIALS"] = CredentialValue(person!!)
        form.setValue(values)
    }

    override fun setTitleBar(titleBar: TitleBar) {
        // Reads actionType again. A missing value gives the reset title, matching the default
        // chosen in onViewCreated.
        titleBar.title = if (arguments?.getSerializable("actionType") == ContractActionEnum.ACTION_CREATE) "业主合同" else "重置合同"
    }

    override fun clickNext() = post(EventBusEnum.EVENTBUS_CONTRACT_FINISHED)

    override fun clickPreviewBill() = post(EventBusEnum.EVENTBUS_CONTRACT_PREVIEW_BILL)

    /**
     * An invalid form sends nothing, so the screen only ever receives values that passed the
     * form's checks.
     */
    private fun post(message: EventBusEnum) {
        if (form.extIsNotValid()) return
        EventBus.getDefault().post(ActivityEvent(message, form.getValues(false)))
    }

    companion object {
        /**
         * A null bundle gives a reset with nothing filled in.
         */
        fun newInstance(bundle: Bundle?) = ResetContractFragment().apply { arguments = bundle }
    }
}
