/*
 * Builds the filter dropdowns for bill lists: a time range, a signatory picker delegated to
 * FilterSignatoryView, and a bill type. The time and bill-type lists format labels with inline
 * lambdas and show the title instead of the label whenever code 0 is selected. Request values go
 * through separate converter objects.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity

import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.filtermenu.ui.view.filterview.FilterSignatoryView

class FilterViewsBill(private val context: FragmentActivity) {
    companion object {
        /**
         * 24 * 60 * 60 * 1000 gives 86,400,000, which stays within Int range, so the Int
         * multiplication does not overflow.
         */
        private const val ONEDAY_BY_MILLISECONDS = 24 * 60 * 60 * 1000
    }

    fun createFilterViewTime(
        titleName: String = "时间",
        keyStart: String = "rentStart",
        keyEnd: String = "rentEnd",
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setOptions(
            listOf(
                Pair(0, "全部"),
                Pair(1, "逾期"),
                Pair(2, "今天"),
                Pair(3, "1-3天"),
            )
        )
        .setOptionToString { it.second }
        .setDisplayValue { if (it.first == 0) titleName else it.second }
        .setValueToServer(FilterViewsBillTimeValueToServer(keyStart, keyEnd))
        .setTitle(titleName)
        .build()

    fun createFilterViewSignatory(
        titleName: String = "签约人",
    ) = FilterSignatoryView.create(context, titleName)

    /**
     * Codes are not in numeric order: 8 sits between 3 and 4, so list position and code differ.
     */
    fun createFilterViewBillType(
        titleName: String = "账单类型",
        key: String = "paymentType",
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setOptions(
            listOf(
                Pair(0, "全部"),
                Pair(1, "租约"),
                Pair(2, "押金"),
                Pair(3, "定金"),
                Pair(8, "加收费用"),
                Pair(4, "退定结算"),
                Pair(5, "退租结算"),
                Pair(6, "记账"),
                Pair(7, "仪表"),
            )
        )
        .setOptionToString { it.second }
        .setDisplayValue { if (it.first == 0) titleName else it.second }
        .setValueToServer(FilterViewsBillBillTypeValueToServer(key))
        .setTitle(titleName)
        .build()
}
