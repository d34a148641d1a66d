/*
 * Builds a list from one String-to-String map stored under a key in a larger map.
 */
package com.brarato.common

/**
 * 取出 key 对应的 Map（键和值都须为 String），逐项转换成列表
 */
class SaveMapList(
    private val thisSave: Map<*, *>,
    private val key: String,
    private val transform: (Map.Entry<*, *>) -> Any
) : () -> List<Any?>? {

    /**
     * Gives null for a missing key, a non-map value, or any non-String key or value; an empty map
     * gives an empty list.
     */
    override fun invoke(): List<Any>? {
        return (thisSave[key] as? Map<*, *>)
            ?.takeIf { map -> map.keys.all { it is String } && map.values.all { it is String } }
            ?.map { item -> transform(item) }
    }
}
