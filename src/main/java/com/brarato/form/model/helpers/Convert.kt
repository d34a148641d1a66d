package com.brarato.form.model.helpers

/** Turns a [T] into an [R]: an element's value into its display text or its map for the server. */
fun interface Convert<T, R> {
    fun apply(t: T): R
}
