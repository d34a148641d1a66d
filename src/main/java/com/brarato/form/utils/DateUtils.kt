package com.brarato.form.utils

import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * The last day of a span of [months] months that starts on [date]: 2024-01-15 and 12 give
     * 2025-01-14. A negative count goes back to the first day of the span that ends on [date]:
     * 2025-01-14 and -12 give 2024-01-15. A null [date] counts from today.
     */
    @JvmStatic
    fun getDateStrLastMonthDate(date: Date?, months: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date ?: Date()
        when {
            months > 0 -> {
                calendar.add(Calendar.MONTH, months)
                calendar.add(Calendar.DAY_OF_MONTH, -1)
            }
            months < 0 -> {
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                calendar.add(Calendar.MONTH, months)
            }
        }
        return calendar.time
    }
}
