/*
 * Sends a delete request with the action's ids under the "ids" key; on success the action's
 * fragment shows a message and reloads its first page.
 */
package com.brarato.modules.approval.ui.fragment

import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.approval.service.api.ApprovalMeterApi

internal class ApprovalMeterDeleteCall(private val action: ApprovalMeterDeleteAction) : () -> Unit {
    override fun invoke() {
        Net.rxRetrofit.create(ApprovalMeterApi::class.java).deleteBill(mutableMapOf<String, Any>("ids" to action.ids))
                .enqueue(action.fragment) {
                    action.fragment.doOnSucceed()
                }
    }
}
