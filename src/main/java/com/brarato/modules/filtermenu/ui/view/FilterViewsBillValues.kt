package com.brarato.modules.filtermenu.ui.view

import com.brarato.ext.format
import com.brarato.filter.models.ConvertAllowNull
import java.util.Calendar

/**
 * The time filter of the bill lists as a date range: 逾期 ends yesterday, 今天 is today, 1-3天 runs
 * from tomorrow to three days on ("yyyy-MM-dd"); 全部 (id 0) sends null for both keys.
 */
internal class FilterViewsBillTimeValueToServer(private val keyStart: String, private val keyEnd: String) :
    ConvertAllowNull<Pair<Int, String>, Map<String, Any>> {
    override fun apply(t: Pair<Int, String>?): Map<String, Any> {
        val range: Pair<String?, String?> = when (t?.first) {
            1 -> null to day(-1)
            2 -> day(0) to day(0)
            3 -> day(1) to day(3)
            else -> null to null
        }
        return serverValue(keyStart to range.first, keyEnd to range.second)
    }

    private fun day(offset: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, offset)
        return c.time.format()
    }
}

/** The bill type id under [key]; 全部 (id 0) sends null. */
internal class FilterViewsBillBillTypeValueToServer(private val key: String) :
    ConvertAllowNull<Pair<Int, String>, Map<String, Any>> {
    override fun apply(t: Pair<Int, String>?): Map<String, Any> = serverValue(key to t?.first?.takeIf { it != 0 })
}
