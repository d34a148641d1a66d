/*
 * Builds the filter dropdowns for meter lists. Each one except the estate picker is a
 * ListFilterView set up through the same builder chain on the held FragmentActivity. Each option
 * pairs an Int code with a label. Label text, header display and request values are handed to
 * separate converter objects, and most of those converters receive the request key. Default
 * arguments supply titles and keys, and the floor and variable-type builders take their options
 * from the caller.
 */
package com.brarato.modules.filtermenu.ui.view

import androidx.fragment.app.FragmentActivity

import com.brarato.filter.elements.FilterView
import com.brarato.filter.elements.ListFilterView
import com.brarato.modules.approval.ui.widget.EstateFilterView
import com.brarato.modules.estate.Estate

class FilterViewMeter(private val context: FragmentActivity) {

    /**
     * Options are listed in display order, not by code: code 2 comes first, so list position does
     * not match the numeric code.
     */
    fun createMeterType(
        titleName: String = "仪表",
        key: String = "type",
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setOptions(
            listOf(
                Pair(2, "电"),
                Pair(1, "冷水"),
                Pair(4, "热水"),
                Pair(3, "煤")
            )
        )
        .setNeedAll(true)
        .setOptionToString(MeterTypeOptionToString)
        .setDisplayValue(MeterTypeDisplayValue)
        .setValueToServer(MeterTypeValueToServer(key))
        .setTitle(titleName)
        .build()

    /**
     * Unlike the other builders, the request converter here receives no key, so the field it
     * writes is fixed inside MeterDateValueToServer.
     */
    fun createMeterDate(
        titleName: String = "抄表日",
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setOptions(
            listOf(
                Pair(1, "上月抄表"),
                Pair(2, "本月抄表")
            )
        )
        .setNeedAll(true)
        .setOptionToString(MeterDateOptionToString)
        .setDisplayValue(MeterDateDisplayValue)
        .setValueToServer(MeterDateValueToServer)
        .setTitle(titleName)
        .build()

    /**
     * No setNeedAll call is made here, and the first option is preset as the value, so this filter
     * starts on code 1.
     */
    fun createMeterSignStatus(
        titleName: String = "签约",
        key: String = "signingStatus",
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setOptions(
            listOf(
                Pair(1, "签约房"),
                Pair(2, "空置房")
            )
        )
        .setOptionToString(MeterSignStatusOptionToString)
        .setDisplayValue(MeterSignStatusDisplayValue)
        .setValueToServer(MeterSignStatusValueToServer(key))
        .setTitle(titleName)
        .setValue(Pair(1, "签约房"))
        .build()

    fun createMeterFloor(
        titleName: String = "楼层",
        key: String = "floor",
        options: List<Pair<Int, String>>,
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setNeedAll(true)
        .setOptions(options)
        .setOptionToString(MeterFloorOptionToString)
        .setDisplayValue(MeterFloorDisplayValue)
        .setValueToServer(MeterFloorValueToServer(key))
        .setTitle(titleName)
        .build()

    /**
     * setNeedAll is false here and defaultValue is preset, so the starting selection comes from
     * the caller rather than from the option list.
     */
    fun createMeterTypeVariable(
        titleName: String = "仪表类型",
        key: String = "type",
        options: List<Pair<Int, String>>,
        defaultValue: Pair<Int, String>,
    ) = ListFilterView
        .createInstance<Pair<Int, String>>(context, 0)
        .setNeedAll(false)
        .setOptions(options)
        .setOptionToString(MeterTypeVariableOptionToString)
        .setDisplayValue(MeterTypeVariableDisplayValue)
        .setValueToServer(MeterTypeVariableValueToServer(key))
        .setTitle(titleName)
        .setValue(defaultValue)
        .build()

    fun createApprovalEstate(
        isApproval: Boolean,
        titleName: String = "小区",
        key: String = "estateId",
    ): FilterView<Estate> {
        // Unlike the list builders, this chain ends without build(). The display converter is
        // given titleName and the request converter is given key.
        return EstateFilterView
            .createInstance(context, 0, isApproval)
            .setTitle(titleName)
            .setValueToServer(ApprovalEstateValueToServer(key))
            .setDisplayValue(ApprovalEstateDisplayValue(titleName))
    }

}
