/*
 * Thin bridge to Faraday's notification channel: notifyFlutter posts a key's event with the pairs
 * gathered into a map, and onEvent registers a callback for that event.
 */
package faraday.utils

import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.channels.postNotification
import com.brarato.flutter.g_faraday.channels.registerNotification

/**
 * 通知Flutter层面
 */
fun notifyFlutter(key: NotificationKey, vararg args: Pair<String, Any>) {
    postNotification(Faraday, key.event, mapOf(*args))
}

fun NotificationKey.onEvent(callback: (Any) -> Unit) {
    registerNotification(Faraday, event, callback)
}
