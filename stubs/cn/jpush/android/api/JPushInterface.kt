// Stand-in for the JPush SDK: keeps push settings in memory and hands out a locally generated registration id; no push service.
package cn.jpush.android.api

import android.content.Context
import java.util.UUID

object JPushInterface {
    var debugMode = false
        private set
    var initialized = false
        private set
    private val registrationId: String by lazy { UUID.randomUUID().toString().replace("-", "") }

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    /** Empty until init has been called, like a device that has not registered yet. */
    @JvmStatic
    fun getRegistrationID(context: Context): String = if (initialized) registrationId else ""

    /** No notifications are ever posted by this stand-in, so there is nothing to clear. */
    @JvmStatic
    fun clearAllNotifications(context: Context) {}
}
