/*
 * Builds filters that several lists share. The branch filter is a BranchFilterView fed the user's
 * department tree. BranchValueToServer then sends the chosen node under either a department key or
 * an employee key.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity
import com.brarato.common.UserManager
import com.brarato.filter.elements.FilterView
import com.brarato.filter.models.ConvertAllowNull
import com.brarato.ui.widget.BranchFilterView
import com.brarato.ui.widget.filterBranch.DepartmentBean

/** Filters shared by the lists. */
class FilterViews(private val context: FragmentActivity) {

    /**
     * 分店：the department tree the user may see. A department is sent as [keyDepartment], an
     * employee as [keyEmployee] (its origin id); "全部" sends neither.
     */
    fun createFilterViewBranch(
        titleName: String = "分店",
        keyDepartment: String = "departmentId",
        keyEmployee: String = "liableUserId",
    ): FilterView<DepartmentBean> = BranchFilterView
        .createInstance(context, 0)
        .setData(UserManager.getDepartLevel())
        .setDisplayValue(FilterViewBranchLabel(titleName))
        .setValueToServer(BranchValueToServer(keyDepartment, keyEmployee))
        .setTitle(titleName)
        .build()
}

internal class BranchValueToServer(private val keyDepartment: String, private val keyEmployee: String) :
    ConvertAllowNull<DepartmentBean, Map<String, Any>> {
    override fun apply(t: DepartmentBean?): Map<String, Any> {
        // Employee nodes carry ids starting with "U"; every other node counts as a department.
        val isEmployee = t?.id?.startsWith("U") == true
        // A node with an empty name is the 全部 entry, so both keys go out as null and clear an
        // earlier choice. For example, a node with id "U12" sends its originId under keyEmployee
        // and null under keyDepartment.
        val id = t?.originId?.takeIf { t.name != "" }
        return serverValue(
            keyDepartment to (if (isEmployee) null else id),
            keyEmployee to (if (isEmployee) id else null)
        )
    }
}
