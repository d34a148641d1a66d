package com.brarato.form.model.helpers

/** The left and right choices of a two-column picker. */
data class DoubleValue<L, R>(val l: L, val r: R) {
    companion object {
        /** The pair, or null (no value) when either side is missing. */
        @JvmStatic
        fun <L, R> fromLR(l: L?, r: R?): DoubleValue<L, R>? = if (l == null || r == null) null else DoubleValue(l, r)
    }
}
