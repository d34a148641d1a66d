package com.brarato.ui.form.create

import com.brarato.common.UserManager
import com.brarato.form.model.Element
import com.brarato.form.model.PickerElement
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.response.DepartLevel

/** The department a new house belongs to, sent as "departmentId". */
object DepartElements {

    fun create(): List<Element<*>> {
        // Employees share the tree with departments; their ids start with "U".
        val departments = UserManager.getDepartLevel().flatten().filter { !it.id.startsWith("U") }
        return listOf(
            PickerElement.createInstance<DepartLevel>("departmentId")
                .setOptions(departments)
                .setOptionToString { it.name }
                .setValueToServer(Convert { hashMapOf(it.tag to it.value?.originId?.toIntOrNull()) })
                .setValue(departments.firstOrNull())
                .setTitle("所属部门")
        )
    }
}
