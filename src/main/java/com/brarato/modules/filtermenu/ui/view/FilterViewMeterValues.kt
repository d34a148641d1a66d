package com.brarato.modules.filtermenu.ui.view

import com.brarato.filter.models.ConvertAllowNull
import com.brarato.modules.estate.Estate

/** How the meter filters show their (id, text) options and what they send. */
internal object PairText : (Pair<Int, String>) -> String {
    override fun invoke(option: Pair<Int, String>) = option.second
}

/** Sends the chosen option's id under [key]; "不限" (no option) sends null. */
internal open class PairIdToServer(private val key: String) : ConvertAllowNull<Pair<Int, String>, Map<String, Any>> {
    override fun apply(t: Pair<Int, String>?): Map<String, Any> = serverValue(key to t?.first)
}

internal val MeterTypeOptionToString = PairText
internal val MeterTypeDisplayValue = PairText
internal class MeterTypeValueToServer(key: String) : PairIdToServer(key)

internal val MeterDateOptionToString = PairText
internal val MeterDateDisplayValue = PairText

/** 1 上月抄表, 2 本月抄表, sent as "recordMonth". */
internal object MeterDateValueToServer : PairIdToServer("recordMonth")

internal val MeterSignStatusOptionToString = PairText
internal val MeterSignStatusDisplayValue = PairText
internal class MeterSignStatusValueToServer(key: String) : PairIdToServer(key)

internal val MeterFloorOptionToString = PairText
internal val MeterFloorDisplayValue = PairText
internal class MeterFloorValueToServer(key: String) : PairIdToServer(key)

internal val MeterTypeVariableOptionToString = PairText
internal val MeterTypeVariableDisplayValue = PairText
internal class MeterTypeVariableValueToServer(key: String) : PairIdToServer(key)

/** The estate's id under [key]; id 0 is "全部小区". */
internal class ApprovalEstateValueToServer(private val key: String) : ConvertAllowNull<Estate, Map<String, Any>> {
    override fun apply(t: Estate?): Map<String, Any> = serverValue(key to t?.id)
}

/** The estate's name, or the title for none or "全部小区" (id 0). */
internal class ApprovalEstateDisplayValue(private val titleName: String) : (Estate) -> String {
    override fun invoke(estate: Estate) = if (estate.id == 0) titleName else estate.name
}
