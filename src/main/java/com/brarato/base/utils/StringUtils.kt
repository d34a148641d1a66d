package com.brarato.base.utils

import java.util.Calendar

object StringUtils {
    /**
     * Birthday (yyyy-MM-dd), age in whole years and sex ("M" or "F") read from an 18 or 15 digit
     * id number, under the keys "birthday", "age" and "sexCode"; an empty map for other input.
     */
    @JvmStatic
    fun getBirAgeSex(idCard: String?): Map<String, String> {
        val card = idCard?.trim() ?: return emptyMap()
        val birth: String
        val sexDigit: Char
        when (card.length) {
            18 -> {
                birth = card.substring(6, 14)
                sexDigit = card[16]
            }
            15 -> {
                birth = "19" + card.substring(6, 12)
                sexDigit = card[14]
            }
            else -> return emptyMap()
        }
        if (!birth.all { it.isDigit() } || !sexDigit.isDigit()) return emptyMap()
        val year = birth.substring(0, 4).toInt()
        val month = birth.substring(4, 6).toInt()
        val day = birth.substring(6, 8).toInt()
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - year
        val thisMonth = now.get(Calendar.MONTH) + 1
        if (thisMonth < month || (thisMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) age--
        return mapOf(
            "birthday" to "${birth.substring(0, 4)}-${birth.substring(4, 6)}-${birth.substring(6, 8)}",
            "age" to age.toString(),
            "sexCode" to if ((sexDigit - '0') % 2 == 0) "F" else "M"
        )
    }
}
