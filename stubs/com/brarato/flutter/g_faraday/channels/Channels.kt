// Stand-in for the g_faraday plug-in's channels: the network handler Dart's requests go to, and
// notifications between native code and Dart over Faraday.NOTIFICATION_CHANNEL.
package com.brarato.flutter.g_faraday.channels

import com.brarato.flutter.g_faraday.Faraday
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface NetHandler {
    fun request(
        method: String,
        url: String,
        params: HashMap<String, Any>?,
        headers: HashMap<String, String>?,
        onComplete: (data: Any?) -> Unit
    )
}

/** Sends notification name to Dart; it is recorded on the engine's messenger. */
fun postNotification(faraday: Faraday, name: String, arguments: Any?) {
    MethodChannel(faraday.engine.dartExecutor, Faraday.NOTIFICATION_CHANNEL).invokeMethod(name, arguments)
}

/** Calls callback each time Dart posts notification name; null arguments arrive as an empty map. */
@Suppress("UNUSED_PARAMETER")
fun registerNotification(faraday: Faraday, name: String, callback: (Any) -> Unit) {
    NotificationHandler.listeners.getOrPut(name) { CopyOnWriteArrayList() }.add(callback)
}

internal object NotificationHandler : MethodChannel.MethodCallHandler {
    val listeners = ConcurrentHashMap<String, MutableList<(Any) -> Unit>>()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        listeners[call.method]?.forEach { it(call.arguments as Any? ?: emptyMap<String, Any>()) }
        result.success(null)
    }
}
