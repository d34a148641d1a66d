/*
 * Lets the user pick a department or person from a branch filter filled by
 * UserManager.getDepartLevelWithNoLimit(), preselecting the id passed as the "departmentId" extra.
 * A confirmed choice that passes onSave is returned to the caller as the "result" extra with
 * RESULT_OK, and the screen closes. The activity also acts as the filter's display converter, so
 * each node is shown by its reserve2 text.
 */
package com.brarato.modules.house.detail.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager
import com.brarato.filter.models.Convert
import com.brarato.ui.widget.BranchFilterView
import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * 部门
 */
class DepartmentActivity : BaseActivity(), Convert<DepartmentBean, String> {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("所属部门")

        //选择部门
        val departmentFilter = BranchFilterView.createInstance(context, 0)
        departmentFilter.setData(UserManager.getDepartLevelWithNoLimit())
        departmentFilter.setSureCallBack { item -> onSave(item) }
        // Passing this makes apply below the label source for every node.
        departmentFilter.setDisplayValue(this).build()
        findViewById<LinearLayout>(R.id.departLayout).addView(departmentFilter)
        // -1 is used when the caller sent no "departmentId".
        departmentFilter.setDefaultValue(intent.getIntExtra("departmentId", -1))
    }


    override fun buildView(): Int {
        return R.layout.activity_department
    }


    /**
     * 保存数据
     */
    private fun onSave(item: DepartmentBean?) {
        // A null item means nothing was confirmed, so the error is shown and the screen stays
        // open.
        if (item == null) {
            showError("请选择最后一级部门或个人")
            return
        }
        if (!item.childs.isNullOrEmpty() && !item.childs[1].id.startsWith("U")) {
            showError("请选择最后一级部门或个人")
            return
        }
        val intent = Intent()
        intent.putExtra("result", item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun apply(t: DepartmentBean): String {
        return t.reserve2
    }
}
