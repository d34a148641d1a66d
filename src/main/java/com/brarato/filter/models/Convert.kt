package com.brarato.filter.models

/** Turns a [T] into an [R], e.g. an option into the text shown for it. */
fun interface Convert<T, out R> {
    fun apply(t: T): R
}
