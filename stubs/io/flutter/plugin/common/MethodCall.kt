// Stand-in for the Flutter embedding's MethodCall: a method name plus its arguments, usually a map.
package io.flutter.plugin.common

class MethodCall(val method: String, arguments: Any?) {
    private val map = arguments as? Map<*, *>

    // Typed Any, as Java's platform type lets callers pass it on as Any, yet it may hold null.
    val arguments: Any = unchecked(arguments)

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = map?.get(key) as T?

    fun hasArgument(key: String): Boolean = map?.containsKey(key) == true

    @Suppress("UNCHECKED_CAST")
    private fun <T> unchecked(value: Any?): T = value as T
}
