package com.brarato.utils

/** Cleans request maps before they are sent. */
object MapRemoveNullUtil {
    /** Removes the entries whose value is null, in place. */
    fun removeNullValue(map: MutableMap<String, *>) {
        map.values.removeAll { it == null }
    }
}
