/*
 * Checks untyped values element by element before treating them as typed lists or maps, and merges
 * a patch map in which null values mean deletion.
 */
package com.brarato.ext

inline fun <reified T> Any.asList(): List<T>? {
    // An empty list passes the check and is returned.
    return (this as? List<T>)?.takeIf { ls -> ls.all { it is T } }

}

inline fun <reified K, reified V> Any.asMap(): Map<K, V>? {
    return (this as? Map<K, V>)?.takeIf { m -> m.keys.all { it is K } && m.values.all { it is V } }
}

/**
 * 用filterMap更新当前map：filterMap中值为null的key从当前map删除，其余的key写入当前map
 */
fun MutableMap<String, Any?>.filterMap(filterMap:Map<String,Any?>) {
    filterMap.forEach { (key, value) ->
        if (value == null) {
            this.remove(key)
            return@forEach
        }
        this.put(key, value)
    }
}
