/*
 * Derives gender, a yyyy-MM-dd birthday and a constellation key from an ID card number. The
 * callback fires only when the number is non-empty, passes IdCardUtils.validateCard and parses
 * without throwing.
 */
package com.brarato.modules.contract_tenant.model

import com.brarato.base.utils.IdCardUtils
import com.brarato.ext.format
import com.brarato.ext.toDate

object CertificateManager {

    fun parse(
        num: String?, callback: (gender: Int, birthday: String, zodiac: Int) -> Unit
    ) {
        if (num.isNullOrEmpty()) return
        if (!IdCardUtils.validateCard(num)) return
        try {
            val birthdayStr: String
            val genderStr: String
            // A 15-character number holds six birth digits that get the 19 prefix (e.g. 900101
            // becomes 19900101) and takes gender from its last three characters. Longer numbers
            // hold eight birth digits and use the three characters before the final one.
            if (num.length == 15) {
                birthdayStr = "19" + num.substring(6, 12)
                genderStr = num.substring(num.length - 3, num.length)
            } else {
                birthdayStr = num.substring(6, 14)
                genderStr = num.substring(num.length - 4, num.length - 1)
            }
            val oldDate = (birthdayStr).toDate("yyyyMMdd")
            // An even sequence maps to 0 and an odd one to 1.
            val gender = if (genderStr.toInt() % 2 == 0) 0 else 1
            val birthday = oldDate!!.format("yyyy-MM-dd")
            val date = birthday.toDate("yyyy-MM-dd")
            val zodiac = date!!.constellationKey()
            callback.invoke(gender, birthday, zodiac)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
