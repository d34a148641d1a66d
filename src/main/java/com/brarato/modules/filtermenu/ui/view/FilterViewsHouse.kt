/*
 * Builds the house-list filters as ListFilterViews: a business-type list with a 不限 entry, and a
 * sort list. Each turns its chosen option into request keys through serverValue, and each shows
 * the option's label as its display value.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity
import com.brarato.filter.elements.ListFilterView
import com.brarato.filter.models.ConvertAllowNull
import com.brarato.modules.filtermenu.data.HouseBizTypeEnum

/** Filters of the house lists. */
class FilterViewsHouse(private val context: FragmentActivity) {

    /** 业务类型 (整租/合租/独栋), sent as its typeId under [key]; "不限" sends null. */
    fun createFilterHouseBizType(
        titleName: String = "类型",
        key: String = "bizType",
    ) = ListFilterView
        .createInstance<HouseBizTypeEnum>(context, 0)
        .setOptions(HouseBizTypeEnum.values().toList())
        .setNeedAll(true)
        .setOptionToString { it.typeName }
        .setDisplayValue { it.typeName }
        .setValueToServer(ConvertAllowNull<HouseBizTypeEnum, Map<String, Any>> { serverValue(key to it?.typeId) })
        .setTitle(titleName)
        .build()

    /**
     * 排序: each option is (sortField, sortType, label); sortType 1 is descending, 2 ascending.
     * "默认排序" sends neither key.
     */
    fun createFilterSort(
        titleName: String = "排序",
    ) = ListFilterView
        .createInstance<Triple<String?, Int?, String>>(context, 0)
        .setOptions(
            listOf(
                Triple(null, null, "默认排序"),
                Triple("kongzhi", 1, "空置天数从高到低"),
                Triple("kongzhi", 2, "空置天数从低到高"),
                Triple("rentPrice", 1, "租金从高到低"),
                Triple("rentPrice", 2, "租金从低到高")
            )
        )
        .setOptionToString { it.third }
        .setDisplayValue { if (it.first == null) titleName else it.third }
        .setValueToServer(ConvertAllowNull<Triple<String?, Int?, String>, Map<String, Any>> {
            // Both keys are always in the map. 默认排序, or no choice at all, sends null for both and
            // so drops a sort chosen earlier. For example, 租金从低到高 sends sortField rentPrice and
            // sortType 2.
            serverValue("sortField" to it?.first, "sortType" to it?.second)
        })
        .setSort(true)
        .setTitle(titleName)
        .build()
}
