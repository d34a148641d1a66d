package com.brarato.ext

import java.text.DecimalFormat

/**
 * 格式化参数，输出的样式为 @：1,234,567.00(保留两位小数)
 */
fun Any.formatNum(): String {
    // A non-number argument throws. 1234.5 gives "1,234.50".
    return DecimalFormat(",##0.00").format(this)
}
/** The same as [num].formatNum(), for callers that pass the number. */
@JvmName("formatNumOf")
fun formatNum(num: Any): String = num.formatNum()

/**
 * 格式化参数，输出的样式为 @：1234567.00(不分组，保留两位小数)
 */
fun Any.formatAllNum(): String {
    return DecimalFormat("#######0.00").format(this)
}

/**
 * 格式化参数，输出的样式为 @：1,234,567(去掉小数点）
 */
fun Any.formatInt():String{
    // Rounds half-even: 2.5 gives "2", 1234567.8 gives "1,234,568".
    return DecimalFormat(",###").format(this)
}
