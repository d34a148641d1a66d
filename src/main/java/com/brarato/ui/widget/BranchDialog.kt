/*
 * Wraps a BranchFilterView in a dialog that lists the user's department tree and reports the
 * confirmed choice to sureCallback. A confirmed department whose children are present is checked
 * first; if the check fails, a toast is shown and the dialog stays open. A null selection skips
 * the check and is forwarded as is.
 */
package com.brarato.ui.widget

import android.content.Context
import android.os.Bundle
import com.brarato.base.utils.toast
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.common.UserManager
import com.brarato.filter.models.Convert
import com.brarato.ui.widget.filterBranch.DepartmentBean

class BranchDialog(context: Context, private val sureCallback: BranchFilterView.OnSureCallBack) : BaseDialog(context) {
    /**
     * Kept so that onCreate can re-apply a value given through setValue before the dialog was
     * shown.
     */
    private var value: DepartmentBean? = null
    /**
     * Lazy, so a setValue call before onCreate already creates the filter view.
     */
    private val branchView by lazy { BranchFilterView(context) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(branchView)

        branchView.setSureCallBack(object : BranchFilterView.OnSureCallBack {
            override fun onSure(departmentBean: DepartmentBean?) {
                if (departmentBean != null) {
                    // Only a last-level department or a person (id starting with "U") may be chosen
                    if (departmentBean.childs != null && !departmentBean.childs.isEmpty()) {
                        // The decision rests on the child at index 1: if its id does not start
                        // with "U", the choice is rejected.
                        val second: DepartmentBean = departmentBean.childs[1]
                        if (!second.id.startsWith("U")) {
                            "请选择最后一级部门或个人".toast()
                            return@onSure
                        }
                    }
                }
                // The dialog is dismissed before the caller's callback runs.
                dismiss()
                sureCallback.onSure(departmentBean)
            }
        })

        // Each DepartmentBean is displayed by its name; if setData returns null, the safe calls
        // skip the display and build steps.
        branchView.setData(UserManager.getDepartLevelWithNoLimit())?.setDisplayValue(Convert { it.name })?.build()

        branchView.setValue(value)
        branchView.refresh()
    }

    fun setValue(value: DepartmentBean?) {
        this.value = value
        branchView.setValue(value)
        branchView.refresh()
    }
}
