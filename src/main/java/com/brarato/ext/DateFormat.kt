/*
 * Date helpers built on SimpleDateFormat in the default locale and a fresh Calendar in the default
 * time zone, so the receiver Date is never changed.
 */
package com.brarato.ext

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * date 格式转换
 */
fun Date.format(format: String = "yyyy-MM-dd"): String {
    return SimpleDateFormat(format, Locale.getDefault())
        .format(this)
}

/**
 * The Long is read as epoch milliseconds.
 */
fun Long.format(format: String = "yyyy-MM-dd"): String {
    return SimpleDateFormat(format, Locale.getDefault())
        .format(this)
}

/**
 * String 转换
 */
fun String.toDate(format: String = "yyyy-MM-dd"): Date? {
    // Returns null when the pattern does not match; parse reads only a leading match, so trailing
    // text is accepted.
    return try {
        SimpleDateFormat(format, Locale.getDefault()).parse(this)
    } catch (e: ParseException) {
        null
    }
}

/**
 * 转成 Calendar
 */
fun Date.calendar(): Calendar {
    return Calendar.getInstance().apply {
        time = this@calendar
    }
}

/**
 * Calendar rolls over month ends: Jan 30 plus 3 gives Feb 2, and the time of day is kept.
 */
fun Date.plus(days: Int): Date {
    return Calendar.getInstance().apply {
        time = this@plus
        add(Calendar.DATE, days)
    }.time
}

fun Date.minus(days: Int): Date {
    return Calendar.getInstance().apply {
        time = this@minus
        add(Calendar.DATE, -days)
    }.time
}

fun Date.addMillis(millis: Int): Date {
    return Calendar.getInstance().apply {
        time = this@addMillis
        add(Calendar.MILLISECOND, millis)
    }.time
}


/**
 * Sets Monday within the locale's calendar week, so on a Sunday in a Sunday-first locale this
 * moves forward a day.
 */
fun Date.firstDayOfWeek(): Date {
    return Calendar.getInstance().apply {
        time = this@firstDayOfWeek
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    }.time
}

/**
 * The month shifts before the day is set, so Jan 31 with monthAdd 1 gives Feb 1.
 */
fun Date.firstDayOfMonth(monthAdd: Int = 0): Date {
    return Calendar.getInstance().apply {
        time = this@firstDayOfMonth
        add(Calendar.MONTH, monthAdd)
        set(Calendar.DAY_OF_MONTH, getActualMinimum(Calendar.DAY_OF_MONTH))
    }.time
}

/**
 * Jan 31 with monthAdd 1 first clamps to Feb 28 or 29, then takes February's actual last day.
 */
fun Date.lastDayOfMonth(monthAdd: Int = 0): Date {
    return Calendar.getInstance().apply {
        time = this@lastDayOfMonth
        add(Calendar.MONTH, monthAdd)
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    }.time
}

/**
 * Time of day is kept, not reset to midnight.
 */
fun Date.firstDayOfYear(): Date {
    return Calendar.getInstance().apply {
        time = this@firstDayOfYear
        set(Calendar.DAY_OF_YEAR, 1)
    }.time
}
