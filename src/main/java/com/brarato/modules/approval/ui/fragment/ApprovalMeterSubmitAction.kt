package com.brarato.modules.approval.ui.fragment

import com.brarato.modules.approval.ui.widget.ReceivablesDayDialog

/** Approves the readings [ids]: asks when their bills fall due, then sends them. */
internal class ApprovalMeterSubmitAction(val fragment: ApprovalMeterFragment, val ids: List<Int>) : () -> Unit {
    override fun invoke() {
        ReceivablesDayDialog(fragment.requireActivity()).show(ApprovalMeterSubmitCall(this))
    }
}
