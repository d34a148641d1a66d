package com.brarato.form.rule

import com.brarato.form.model.helpers.DoubleDate

/**
 * A check of an element's value: [isValid] gives the message telling the user what is wrong, or
 * null when the value passes.
 */
abstract class Rule<T> {

    abstract fun isValid(data: T): String?

    companion object {
        /** Refuses a missing value: null, blank text or an empty list. */
        @JvmStatic
        fun required(message: String): Rule<Any?> = RequiredRule(message)

        /** A number above [min]; a missing one gets [emptyMessage]. */
        @JvmStatic
        fun minFloat(min: Float, message: String, emptyMessage: String): Rule<Number?> = object : Rule<Number?>() {
            override fun isValid(data: Number?): String? = when {
                data == null -> emptyMessage
                data.toFloat() <= min -> message
                else -> null
            }
        }

        /** A number not above [max] (no limit when [max] is null); a missing one passes only when [allowEmpty]. */
        @JvmStatic
        fun maxFloat(max: Number?, message: String, allowEmpty: Boolean): Rule<Number?> = object : Rule<Number?>() {
            override fun isValid(data: Number?): String? = when {
                data == null -> if (allowEmpty) null else message
                max != null && data.toDouble() > max.toDouble() -> message
                else -> null
            }
        }

        /** An 11-digit mobile number starting with 1; an empty one passes only when [allowEmpty]. */
        @JvmStatic
        fun phone(message: String, allowEmpty: Boolean): Rule<Any?> = object : Rule<Any?>() {
            override fun isValid(data: Any?): String? {
                val text = data?.toString()?.trim()
                if (text.isNullOrEmpty()) return if (allowEmpty) null else message
                return if (PHONE.matches(text)) null else message
            }
        }

        /** A mainland ID card number (15 digits, or 17 digits and a check digit or X); an empty one passes only when [allowEmpty]. */
        @JvmStatic
        fun idIdentityCard(allowEmpty: Boolean): Rule<Any?> = object : Rule<Any?>() {
            override fun isValid(data: Any?): String? {
                val text = data?.toString()?.trim()
                if (text.isNullOrEmpty()) return if (allowEmpty) null else "请填写证件号码"
                return if (isIdCard(text)) null else "请输入有效的证件号码"
            }
        }

        /** Both dates of a range: [startMessage] without a start, [endMessage] without an end. */
        @JvmStatic
        fun doubleDateRule(startMessage: String, endMessage: String): Rule<DoubleDate?> = object : Rule<DoubleDate?>() {
            override fun isValid(data: DoubleDate?): String? = when {
                data?.startDate == null -> startMessage
                data.endDate == null -> endMessage
                else -> null
            }
        }

        private val PHONE = Regex("^1\\d{10}$")

        private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

        /** 18 characters whose last is the checksum of the first 17, or 15 digits (the old cards). */
        fun isIdCard(text: String): Boolean {
            val id = text.uppercase()
            if (id.length == 15) return id.all { it.isDigit() }
            if (id.length != 18 || !id.substring(0, 17).all { it.isDigit() }) return false
            val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
            return "10X98765432"[sum % 11] == id[17]
        }
    }
}
