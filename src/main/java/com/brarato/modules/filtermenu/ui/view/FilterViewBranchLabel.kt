/*
 * Supplies the label for a department entry, falling back to the given title when the entry's name
 * is empty.
 */
package com.brarato.modules.filtermenu.ui.view

import com.brarato.ui.widget.filterBranch.DepartmentBean

internal class FilterViewBranchLabel(private val titleName: String) :
    (DepartmentBean) -> String {
    override fun invoke(bean: DepartmentBean) = if (bean.name == "") {
        titleName
    } else {
        bean.name
    }
}
