package com.brarato.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Mainland resident id numbers: 18 characters (17 digits and a check character, 0-9 or X), or
 * the older 15 digits. Both carry an area code, then the birth date (yyyyMMdd, or yyMMdd in 19xx
 * for 15 digits), then a sequence whose last digit is odd for men.
 */
object IdCardUtils {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /** True for a well-formed 18-character number with the right check character, or a 15-digit one. */
    @JvmStatic
    fun validateCard(idCard: String?): Boolean {
        val card = idCard?.trim()?.uppercase(Locale.ROOT) ?: return false
        return when (card.length) {
            18 -> validate18(card)
            15 -> validate15(card)
            else -> false
        }
    }

    @JvmStatic
    fun validate18(card: String): Boolean {
        if (!Regex("\\d{17}[\\dX]").matches(card)) return false
        if (!isDate(card.substring(6, 14))) return false
        return checkCode(card.substring(0, 17)) == card[17]
    }

    @JvmStatic
    fun validate15(card: String): Boolean =
        Regex("\\d{15}").matches(card) && isDate("19" + card.substring(6, 12))

    /** The check character of the first 17 digits: the weighted sum modulo 11 picked from "10X98765432". */
    @JvmStatic
    fun checkCode(first17: String): Char {
        var sum = 0
        for (i in 0 until 17) sum += (first17[i] - '0') * WEIGHTS[i]
        return CHECK_CODES[sum % 11]
    }

    /** A real calendar day from 1900 up to today. */
    private fun isDate(yyyyMMdd: String): Boolean {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }
        val date = try {
            format.parse(yyyyMMdd)
        } catch (e: Exception) {
            null
        } ?: return false
        return yyyyMMdd.substring(0, 4).toInt() >= 1900 && !date.after(Date())
    }
}
