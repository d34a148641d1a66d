package com.brarato.base.utils

object PhoneJudgeUtils {
    /** A mainland mobile number: 11 digits starting with 1. */
    fun isPhoneNum(phone: String?): Boolean = phone != null && Regex("1\\d{10}").matches(phone)
}
