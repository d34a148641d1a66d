package com.brarato.base.utils

import java.math.BigDecimal

object NumberUtils {
    /** At most two decimals, without trailing zeros: 12.50 gives "12.5", 3.0 gives "3". */
    fun formatNum(num: Number?): String {
        if (num == null) return "0"
        return BigDecimal(num.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
            .stripTrailingZeros().toPlainString()
    }
}
