/*
 * Maps a date to a zodiac sign name by fixed month-day ranges. The name is then turned into an
 * integer key through the private constellations table. Key 0 is never returned, because
 * constellation never yields the name stored under 0.
 */
package com.brarato.modules.contract_tenant.model

import java.util.Calendar
import java.util.Date

private val constellations = mapOf(
    0 to "保密",
    1 to "白羊座",
    2 to "金牛座",
    3 to "双子座",
    4 to "巨蟹座",
    5 to "狮子座",
    6 to "处女座",
    7 to "天秤座",
    8 to "天蝎座",
    9 to "射手座",
    10 to "摩羯座",
    11 to "水瓶座",
    12 to "双鱼座"
)

fun Date.constellation(): String {
    // The calendar uses the device's default time zone, which decides month and day.
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar months are zero-based, hence the +1.
    val month = calendar[Calendar.MONTH] + 1
    val day = calendar[Calendar.DAY_OF_MONTH]
    // month and day combined as MMDD, e.g. 321 for March 21
    val dateNum = month * 100 + day
    // Ranges are tested in order, e.g. 321 skips 120..218 and 219..320 and matches 321..419.
    // Anything left, 1222–1231 or 101–119, falls to the final branch.
    val name = if (120 <= dateNum && 218 >= dateNum) {
        "水瓶座"
    } else if (219 <= dateNum && 320 >= dateNum) {
        "双鱼座"
    } else if (321 <= dateNum && 419 >= dateNum) {
        "白羊座"
    } else if (420 <= dateNum && 520 >= dateNum) {
        "金牛座"
    } else if (521 <= dateNum && 621 >= dateNum) {
        "双子座"
    } else if (622 <= dateNum && 722 >= dateNum) {
        "巨蟹座"
    } else if (723 <= dateNum && 822 >= dateNum) {
        "狮子座"
    } else if (823 <= dateNum && 922 >= dateNum) {
        "处女座"
    } else if (923 <= dateNum && 1023 >= dateNum) {
        "天秤座"
    } else if (1024 <= dateNum && 1122 >= dateNum) {
        "天蝎座"
    } else if (1123 <= dateNum && 1221 >= dateNum) {
        "射手座"
    } else {
        "摩羯座"
    }
    return name
}

fun Date.constellationKey(): Int {
    val value = constellation()
    // first throws if no entry matches. Each name constellation returns appears once in the table,
    // so the lookup finds its key.
    return constellations.entries.first { it.value == value }.key
}
