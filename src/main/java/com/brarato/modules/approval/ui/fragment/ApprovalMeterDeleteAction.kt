package com.brarato.modules.approval.ui.fragment

import com.brarato.base.widget.dialog.TipDialog

/** Deletes the readings [ids] once the user confirms. */
internal class ApprovalMeterDeleteAction(val fragment: ApprovalMeterFragment, val ids: List<Int>) : () -> Unit {
    override fun invoke() {
        TipDialog(fragment.requireActivity()).show("是否删除选中的${ids.size}条抄表记录？", ApprovalMeterDeleteCall(this))
    }
}
