/*
 * Form element that shows the chosen employee's name and, unless disabled, opens a Flutter
 * employee search page to pick another. The page's result is mapped back to an entry of employees,
 * a list read from UserManager once when the element is created.
 */
package com.brarato.modules.contract_tenant.element

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setDrawableNull
import com.brarato.ext.startForResult
import com.brarato.form.model.Element
import com.brarato.service.entity.response.Employee
import faraday.bridge.FlutterRoute
import faraday.newContainer
import java.io.Serializable

class EmployeeElement(tag: String = "") : Element<Employee?>(tag) {
    val employees: List<Employee> = UserManager.getEmployees()

    init {
        setLayoutId(R.layout.element_action_text)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val actionTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)

        titleTxt?.text = title
        actionTxt?.text = value?.userName

        // A disabled element gets no end arrow and no new click listener.
        if (isDisabled) {
            actionTxt.setTextColor(findColor(R.color.fontLight))
            actionTxt.setDrawableNull()
        } else {
            actionTxt.setTextColor(findColor(R.color.fontDark))
            actionTxt.setDrawableEnd(R.drawable.ic_right)
            actionTxt.setOnClickListener {
                chooseEmployee()
            }
        }
    }

    private fun chooseEmployee() {
        // With no current value, id 0 is sent to the page.
        val id = value?.employeeId ?: 0
        val context: Context = this.context
        val route: FlutterRoute = FlutterRoute.QuickFindEmployeePage("$id")
        // Selects the employee whose id the flutter page returned
        val onResult: (HashMap<*, *>) -> Unit = { map ->
            val employeeId = map["id"] as? String
            value = employees.firstOrNull { it.employeeId.toString() == employeeId }
        }
        // The intent is built before the FragmentActivity check below, with the route arguments
        // cast to Serializable.
        val intent = context.newContainer(route.routeName, route.routeArguments as Serializable, true)
        // Throws IllegalArgumentException when the element's context is not a FragmentActivity, so
        // no page is opened.
        require(context is FragmentActivity) {
            "FlutterNavigator#openFlutterForResult: Context must be FragmentActivity"
        }
        // Results other than RESULT_OK leave value unchanged.
        context.startForResult(intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK) {
                val extra = data?.getSerializableExtra("_args")
                // A RESULT_OK without an "_args" HashMap throws instead of being ignored.
                requireNotNull(extra) { "extra data from flutter is null" }
                require(extra is HashMap<*, *>) {
                    "extra data from flutter is not the right type: ${HashMap::class.simpleName}"
                }
                // The returned id is compared as a string with each employeeId's toString. A
                // non-string id, or one with no match, sets value to null.
                onResult(extra)
            }
        }
    }
}
