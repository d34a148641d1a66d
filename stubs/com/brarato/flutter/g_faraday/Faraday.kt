// Stand-in for the g_faraday plug-in's Faraday entry point. No Dart runs here: it keeps the
// navigator and handlers, owns an engine whose dartExecutor is an in-process messenger, and tracks
// the current activity.
package com.brarato.flutter.g_faraday

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.brarato.flutter.g_faraday.channels.NetHandler
import com.brarato.flutter.g_faraday.channels.NotificationHandler
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

object Faraday {
    const val COMMON_CHANNEL = "g_faraday/common"
    const val NET_CHANNEL = "g_faraday/net"
    const val NOTIFICATION_CHANNEL = "g_faraday/notification"

    lateinit var engine: FlutterEngine
        private set
    lateinit var navigator: FaradayNavigator
        private set
    lateinit var netHandler: NetHandler
        private set
    lateinit var commonHandler: MethodChannel.MethodCallHandler
        private set

    // Live activities, the most recently created or resumed last.
    private val activities = ArrayList<Activity>()

    @get:JvmName("currentActivityValue")
    val currentActivity: Activity? get() = activities.lastOrNull()

    fun getCurrentActivity(): Activity? = currentActivity

    private var nextRequestCode = 0x4000

    /** Starts [intent] from the current container; [callback] gets the data of an OK result. */
    @Suppress("DEPRECATION")
    fun push(intent: Intent, callback: (Intent) -> Unit) {
        val activity = currentActivity as? FaradayActivity ?: return
        val code = nextRequestCode++
        activity.addResultListener { requestCode, resultCode, data ->
            if (requestCode == code && resultCode == Activity.RESULT_OK) callback(data)
        }
        activity.startActivityForResult(intent, code)
    }

    /**
     * Registers commonHandler on COMMON_CHANNEL, netHandler on NET_CHANNEL (arguments "method",
     * "url", "parameters", "headers"; the reply is onComplete's data) and Dart's notifications on
     * NOTIFICATION_CHANNEL.
     */
    fun startFlutterEngine(
        app: Application,
        navigator: FaradayNavigator,
        netHandler: NetHandler,
        commonHandler: MethodChannel.MethodCallHandler
    ) {
        this.navigator = navigator
        this.netHandler = netHandler
        this.commonHandler = commonHandler
        engine = FlutterEngine()
        val messenger = engine.dartExecutor
        MethodChannel(messenger, COMMON_CHANNEL).setMethodCallHandler(commonHandler)
        MethodChannel(messenger, NET_CHANNEL).setMethodCallHandler { call, result ->
            netHandler.request(
                call.argument<String>("method") ?: "GET",
                call.argument<String>("url") ?: "",
                call.argument<Map<String, Any>>("parameters")?.let { HashMap(it) },
                call.argument<Map<String, String>>("headers")?.let { HashMap(it) }
            ) { result.success(it) }
        }
        MethodChannel(messenger, NOTIFICATION_CHANNEL).setMethodCallHandler(NotificationHandler)
        app.unregisterActivityLifecycleCallbacks(tracker)
        app.registerActivityLifecycleCallbacks(tracker)
    }

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = toTop(activity)
        override fun onActivityResumed(activity: Activity) = toTop(activity)
        override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        private fun toTop(activity: Activity) {
            activities.remove(activity)
            activities.add(activity)
        }
    }
}
