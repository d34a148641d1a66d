package com.brarato.base.utils

import android.util.SparseArray

/** Whether a value holds nothing: null, or an empty text, collection, map, array or sparse array. */
object EmptyUtils {
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        is Array<*> -> obj.isEmpty()
        is SparseArray<*> -> obj.size() == 0
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)
}
