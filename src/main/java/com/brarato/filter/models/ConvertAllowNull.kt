package com.brarato.filter.models

/** Like [Convert], but also takes a null input (no value chosen) and may give null. */
fun interface ConvertAllowNull<T, out R> {
    fun apply(t: T?): R?
}
