/*
 * Confirms the selected meter bills. Each selected row still loaded in the fragment's adapter
 * becomes a request with its id, deadline, description and payment. The requests are posted with a
 * flag, and on success the fragment reports and reloads.
 */
package com.brarato.modules.approval.ui.fragment

import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.ext.format
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.modules.approval.service.entity.response.ApprovalMeterReq
import java.util.Date

internal class ApprovalMeterSubmitCall(private val action: ApprovalMeterSubmitAction) : (Int, Date?) -> Unit {

    override fun invoke(isAutoConfirm: Int, datetime: Date?) {
        // The flag is inverted: isAutoConfirm 0 sends 1, and any other value sends 0.
        val autoConfirm = if (isAutoConfirm == 0) 1 else 0
        val confirmList = action.fragment.baseQuickAdapter.data.filter { it.id in action.ids }.map {
            // Only when isAutoConfirm is 1 is the deadline replaced, using datetime or else the
            // current time; otherwise the row's own deadLine is kept.
            ApprovalMeterReq(it.id, if (isAutoConfirm == 1) (datetime ?: Date()).format() else it.deadLine, it.description, it.payment)
        }

        Net.rxRetrofit.create(ApprovalMeterApi::class.java).confirmBill(mutableMapOf("costRecordReqs" to confirmList, "flag" to autoConfirm))
                .enqueue(action.fragment) {
                    action.fragment.doOnSucceed()
                }
    }
}
