// Stand-in for the Flutter embedding's BinaryMessenger: an in-process messenger with no Dart behind
// it. Native calls to Dart are recorded in `sent`; a test plays Dart's part with `send`.
package io.flutter.plugin.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

open class BinaryMessenger {
    /** One call native code sent towards Dart. */
    data class Sent(val channel: String, val method: String, val arguments: Any?, val result: MethodChannel.Result?)

    val handlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    val sent = CopyOnWriteArrayList<Sent>()

    /** Delivers a call "from Dart" to the handler registered for channel; false if there is none. */
    fun send(channel: String, method: String, arguments: Any? = null, result: MethodChannel.Result = MethodChannel.Result { }): Boolean {
        val handler = handlers[channel] ?: return false
        handler.onMethodCall(MethodCall(method, arguments), result)
        return true
    }
}
