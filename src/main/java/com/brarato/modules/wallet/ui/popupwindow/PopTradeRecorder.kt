/*
 * Filter panel for the trade records. It reads the current request map to preselect the trade type
 * and the employee, and both can be changed or reset. On confirm it posts a copy of the map in
 * which only those two keys are replaced. Employees are the department level nodes whose ids start
 * with "U". They are matched to and from the map's employeeId by adding or removing that prefix.
 * The map passed in is only read.
 */
package com.brarato.modules.wallet.ui.popupwindow

import android.view.View
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.base.widget.popupwindow.BasePop
import com.brarato.enumpackage.EventBusEnum
import com.brarato.service.entity.ActivityEvent
import com.brarato.service.entity.response.DepartLevel
import org.greenrobot.eventbus.EventBus

/**
 * 交易记录筛选面板: trade type (1 income, 2 withdrawal) and the employee who handled it, opened
 * on the filters now in use. Confirming posts the whole filter map
 * (EVENTBUS_FILTER_TRADE_RECORDER) for the list to reload with.
 */
class PopTradeRecorder(
        activity: FragmentActivity,
        private val requestMap: Map<String, Any>,
        departLevels: List<List<DepartLevel>>?
) : BasePop(activity, R.layout.pop_trade_recorder) {

    /** The employees of the department levels (ids "U" and the employee id); none before they loaded. */
    private val employees = departLevels.orEmpty().flatten().filter { it.id.startsWith("U") }

    /**
     * An employeeId of 12 is looked up as "U12". With no such key the lookup is "Unull", which
     * matches no employee, so the panel starts on 全部.
     */
    private var employee = employees.firstOrNull { it.id == "U${requestMap["employeeId"]}" }

    override fun initPop(popupView: View, popupWindow: PopupWindow) {
        val typeGroup = popupView.findViewById<RadioGroup>(R.id.rg_trade_type)
        val employeeTxt = popupView.findViewById<TextView>(R.id.tv_employee)
        // The value is compared as an Int, so a missing tradeType, or one stored with another
        // type, checks rb_all.
        typeGroup.check(when (requestMap["tradeType"]) {
            1 -> R.id.rb_income
            2 -> R.id.rb_withdraw
            else -> R.id.rb_all
        })
        employeeTxt.text = employee?.name ?: "全部"
        employeeTxt.setOnClickListener {
            val names = listOf("全部") + employees.map { it.name }
            // The picker has 全部 at index 0, so every employee is shifted by one. indexOf gives -1
            // for no employee, which becomes selection 0. Going back, index 0 becomes
            // getOrNull(-1), which is null.
            SinglePicker(activity, names).setSelection(employees.indexOf(employee) + 1).show { index, name ->
                employee = employees.getOrNull(index - 1)
                employeeTxt.text = name
            }
        }
        popupView.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            typeGroup.check(R.id.rb_all)
            employee = null
            employeeTxt.text = "全部"
        }
        popupView.findViewById<TextView>(R.id.tv_confirm).apply {
            setBackgroundColor(ThemeCache.primary)
            setOnClickListener {
                // Both keys are removed first, so choosing 全部 leaves them out instead of keeping
                // the old values. Every other filter in the map is carried over.
                val filters = HashMap(requestMap)
                filters.remove("tradeType")
                filters.remove("employeeId")
                when (typeGroup.checkedRadioButtonId) {
                    R.id.rb_income -> filters["tradeType"] = 1
                    R.id.rb_withdraw -> filters["tradeType"] = 2
                }
                // The prefix is stripped again, so "U12" is posted as the String "12", not as an
                // Int.
                employee?.let { filters["employeeId"] = it.id.removePrefix("U") }
                EventBus.getDefault().post(ActivityEvent(EventBusEnum.EVENTBUS_FILTER_TRADE_RECORDER, filters))
                popupWindow.dismiss()
            }
        }
    }
}
