package com.brarato.base.utils

import java.math.BigDecimal

object NumberUtils {
    /** At most two decimals, without trailing zeros: 12.50 gives "12.5", 3.0 gives "3". */
    fun formatNum(num: Number?): String {
        if (num == null) return "0"
        return BigDecimal(num.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            .stripTrailingZeros().toPlainString()
    }

    /** The number written in [text] (spaces, "¥" and "," ignored); 0 for null or text that is no number. */
    fun parse(text: String?): BigDecimal = try {
        BigDecimal(text!!.replace(Regex("[\\s¥,]"), ""))
    } catch (e: Exception) {
        BigDecimal.ZERO
    }
}
