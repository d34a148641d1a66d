package com.brarato.form.model.helpers

/** The left, center and right choices of a three-column picker. */
data class TripleValue<L, C, R>(val l: L, val c: C, val r: R) {
    companion object {
        @JvmStatic
        fun <L, C, R> fromLCR(l: L, c: C, r: R) = TripleValue(l, c, r)
    }
}
