package faraday.bridge

/**
 * Turns each item into a map keyed "id" and "name", e.g. Pair(3, "A") gives {id=3, name=A}.
 */
inline fun <T> List<T>.mapIdName(convert: (item: T) -> Pair<Any, Any>) = map {
    val pair = convert(it)
    mapOf("id" to pair.first, "name" to pair.second)
}
