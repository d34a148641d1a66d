/*
 * Bridges a Flutter method channel to the Hyphenate EMClient chat SDK and to Android notifications
 * and notification settings. onMethodCall routes each method name to a private handler, which
 * reads named arguments and answers through its Result, mostly inside post. The "init" call must
 * come first: it configures the SDK and, once only, stores the chat manager and registers a
 * listener that sends messages from other users back to Flutter as "remind" calls.
 * openSystemNotification keeps its Result in two fields, and that result is answered only when
 * onStart runs later.
 */
package com.brarato.yxr_im

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.push.EMPushConfig
import com.hyphenate.util.EMLog
import com.brarato.R
import com.brarato.yxr_im.HMS.HMSPushHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.concurrent.thread

/**
 * context supplies system services, settings intents and SDK initialisation; channel is used only
 * outbound, for the "remind" call.
 */
class EMClientWrapper(val context: Context, private val channel: MethodChannel) : MethodChannel.MethodCallHandler, EMWrapper {

    /**
     * Resolved on first use and shared by the notify call in remindNoti and the channel creation
     * in getNotificationBuilder.
     */
    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Null until the first "init" call, so the no-argument init, which dereferences it with !!,
     * may only run after it is assigned.
     */
    private var manager: EMChatManager? = null

    /**
     * Set together with openSystemNotificationResult in openSystemNotification, and read and
     * cleared together with it in onStart.
     */
    private var isFromSetting = false

    /**
     * A second openSystemNotification before onStart overwrites this, so only the later Result is
     * answered.
     */
    private var openSystemNotificationResult: MethodChannel.Result? = null


    /**
     * Every channel reply and every forwarded message goes through this, which defers to
     * EMWrapper's post.
     */
    override fun post(runnable: Runnable) {
        super.post(runnable)
    }

    /**
     * Registers the only message listener, and only onMessageReceived does anything; the other
     * callbacks are empty.
     */
    private fun init() {
        manager!!.addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) {
                EMLog.e("onMessageReceived->>", messages.toString())
                // Messages whose sender equals the current user are skipped, so only messages from
                // others reach remind.
                post {
                    messages.forEach { emMessage ->
                        if (emMessage.from != EMClient.getInstance().currentUser) {
                            remind(emMessage)
                        }
                    }
                }
            }

            override fun onCmdMessageReceived(messages: List<EMMessage>) {
            }

            override fun onMessageRead(messages: List<EMMessage>) {
            }

            override fun onMessageDelivered(messages: List<EMMessage>) {
            }

            override fun onMessageChanged(message: EMMessage, change: Any) {
            }

            override fun onMessageRecalled(messages: List<EMMessage>) {
            }
        })
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> init(call, result)
            "login" -> login(call, result)
            "loginOut" -> logout(call, result)
            "isLoggedIn" -> isLoggedInBefore(call, result)
            "remindNoti" -> remindNoti(call, result)
            "systemNotificationIsOpen" -> systemNotificationIsOpen(call, result)
            "openSystemNotification" -> openSystemNotification(call, result)
            else -> {
                // Flutter receives this for any method name not listed above.
                result.notImplemented()
            }
        }
    }

    /**
     * A missing appKey stays null, while missing isAutoLogin and enableHWPush become false. For
     * example, {appKey: k, enableHWPush: true} gives auto-login off and Huawei push on.
     */
    private fun init(call: MethodCall, result: MethodChannel.Result) {
        val key = call.argument<String>("appKey")
        val autoLogin = call.argument<Boolean>("isAutoLogin")
        val enableHWPush = call.argument<Boolean>("enableHWPush") ?: false
        val options = EMOptions()
        options.appKey = key
        options.isAutoLogin = autoLogin ?: false
        //华为厂商push推送
        val builder = EMPushConfig.Builder(context)
        if (enableHWPush) {
            builder.enableHWPush()
        }
        // The push config is set on the options before EMClient.init reads them.
        options.pushConfig = builder.build()
        EMClient.getInstance().init(context, options)
        // A repeated "init" re-initialises the SDK but keeps the first manager, so the listener is
        // not added twice.
        if (manager == null) {
            manager = EMClient.getInstance().chatManager()
            init()
        }
        result.success(true)
    }

    private fun login(call: MethodCall, result: MethodChannel.Result) {
        val accountId = call.argument<String>("name")
        val passwd = call.argument<String>("password")
        // Runs on a new thread so that the synchronous kickAllDevices call stays off the thread
        // that delivered the channel call.
        thread {
            try {
                EMClient.getInstance().kickAllDevices(accountId, passwd)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Being in finally, login is attempted even when kicking other devices threw.
                EMClient.getInstance().login(
                    accountId,
                    passwd, object : EMCallBack {
                        override fun onSuccess() {
                            post {
                                EMLog.e("callback", "onSuccess")
                                // Both outcomes reply through success and never through error:
                                // code 0 with "success" here, and the SDK's code and message in
                                // onError. Dart must therefore check code.
                                result.success(hashMapOf("code" to 0, "msg" to "success"))
                                // The Huawei token request and conversation loading run only after
                                // a successful login, after the reply is sent.
                                HMSPushHelper.getInstance().getHMSToken(context)
                                EMClient.getInstance().chatManager().loadAllConversations()
                            }
                        }

                        override fun onError(code: Int, error: String?) {
                            post {
                                EMLog.e("callback", "onError")
                                result.success(hashMapOf("code" to code, "msg" to error))
                            }
                        }

                        override fun onProgress(progress: Int, status: String?) {}
                    })
            }
        }
    }

    private fun logout(call: MethodCall, result: MethodChannel.Result) {
        // A missing unbindToken means false, and a failed logout replies false instead of raising
        // an error.
        val unbind = call.argument<Boolean>("unbindToken") ?: false
        EMClient.getInstance().logout(unbind, object : EMCallBack {
            override fun onSuccess() {
                post {
                    EMLog.e("callback", "onSuccess")
                    result.success(true)
                }
            }

            override fun onError(code: Int, error: String?) {
                post {
                    EMLog.e("callback", "onError")
                    result.success(false)
                }
            }

            override fun onProgress(progress: Int, status: String?) {}
        })
    }

    private fun isLoggedInBefore(call: MethodCall, result: MethodChannel.Result) {
        // The flag is read when the call arrives, and only the reply is posted.
        val isLoggedIn = EMClient.getInstance().isLoggedInBefore
        post {
            result.success(isLoggedIn)
        }
    }

    /**
     * A missing or empty title or body is left unset. Every notification uses id 1, so each new
     * one replaces the previous one.
     */
    private fun remindNoti(call: MethodCall, result: MethodChannel.Result) {
        val contentTitle = call.argument<String>("title")
        val contentText = call.argument<String>("body")
        post {
            val builder = getNotificationBuilder()
            if (!contentTitle.isNullOrEmpty()) {
                builder.setContentTitle(contentTitle)
            }
            if (!contentText.isNullOrEmpty()) {
                builder.setContentText(contentText)
            }
            val notification = builder.build()
            notificationManager.notify(1, notification)
            result.success(true)
        }
    }


    /**
     * isBackground is computed anew for each message at the moment it is forwarded.
     */
    internal fun remind(emMessage: EMMessage) {
        // invoke flutter layer
        channel.invokeMethod(
            "remind",
            hashMapOf(
                "isBackground" to isRunBackground(context),
                "message" to emMessage.toMap()
            )
        )
    }

    /**
     * Finds this app's process by package name and reports background when its importance is
     * anything but FOREGROUND. If the process is not listed, the result is false.
     */
    private fun isRunBackground(context: Context): Boolean {
        val myManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps: List<ActivityManager.RunningAppProcessInfo> =
            myManager.runningAppProcesses
        for (runningAppProcessInfo in runningApps) {
            if (runningAppProcessInfo.processName == context.packageName) {
                return runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
        return false
    }

    private fun getNotificationBuilder(): Notification.Builder {
        // init notification
        val intent = Intent(context, NotificationReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and tapping one broadcasts to NotificationReceiver.
        val pIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder: Notification.Builder = Notification.Builder(context)
            .setAutoCancel(true)
            .setContentIntent(pIntent)
            .setSmallIcon(R.mipmap.ic_launcher)

        // build notification chanel for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the builder must name a channel, and the channel is created
            // on every build under the same fixed id.
            builder.setChannelId("channel_id")
            val channel = NotificationChannel(
                "channel_id",
                "channel_name",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setBypassDnd(true)
            channel.canBypassDnd()
            // VISIBILITY_SECRET keeps these notifications off the lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.shouldShowLights()
            channel.enableLights(true)
            channel.canShowBadge()
            channel.enableVibration(true)
            channel.audioAttributes
            channel.group
            notificationManager.createNotificationChannel(channel)
        }
        return builder
    }

    private fun systemNotificationIsOpen(call: MethodCall, result: MethodChannel.Result) {
        post {
            // Reports the current state; nothing is cached between calls.
            val isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled()
            result.success(isOpen)
        }
    }

    private fun openSystemNotification(call: MethodCall, result: MethodChannel.Result) {
        post {
            gotoNoticeSetting()
            isFromSetting = true
            // The result is deliberately not answered here. onStart answers it after the user
            // comes back from settings.
            openSystemNotificationResult = result
        }
    }

    private fun gotoNoticeSetting() {
        try {
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Only the MI 6 and MI 6X models are sent to the app-details screen; every other model
            // opens the app's notification settings.
            if ("MI 6" == Build.MODEL || "MI 6X" == Build.MODEL) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
            } else {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)

                // The app_package and app_uid extras are passed alongside the standard extras on
                // the notification-settings intent.
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If starting either intent throws, the app-details screen is opened instead, and this
            // second start has no catch of its own.
            val intent = Intent()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    /**
     * Acts only after openSystemNotification. It answers with the notification state at the moment
     * of return, then clears both fields so later calls do nothing.
     */
    fun onStart() {
        if (isFromSetting) {
            openSystemNotificationResult?.success(NotificationManagerCompat.from(context).areNotificationsEnabled())
            isFromSetting = false
            openSystemNotificationResult = null
        }

    }
}
