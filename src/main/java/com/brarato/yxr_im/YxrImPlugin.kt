/*
 * Registers the instant-messaging bridge with a Flutter engine by opening three method channels
 * and giving each its own handler object. The conversation and chat-manager handlers each receive
 * both the chat-list and chat channels, so either can call back to the Dart side of the other.
 * Channels are kept in a list so that detaching from the engine can clear their handlers. When an
 * activity binds, an application-wide lifecycle listener forwards that activity's start events to
 * the client handler. A config-change detach removes the listener, and the reattach installs a
 * fresh one for the new activity.
 */
package com.brarato.yxr_im

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class YxrImPlugin: FlutterPlugin, ActivityAware {

    companion object {
        /**
         * Main-thread handler shared through the companion object, so other classes can post work
         * onto the UI thread.
         */
        val handler: Handler = Handler(Looper.getMainLooper())
    }

    /**
     * Filled by registerWithChannel and walked in onDetachedFromEngine to remove each handler.
     */
    private val channels = mutableListOf<MethodChannel>()
    /**
     * Unlike the other two handlers, this one is kept as a field because the lifecycle callback
     * must call its onStart.
     */
    private var emClientWrapper: EMClientWrapper? = null
    /**
     * Set on every activity attach; the lifecycle callback compares against it, and unregistering
     * reaches the Application through it.
     */
    private lateinit var currentActivity: Activity
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val context = flutterPluginBinding.applicationContext
        val messenger = flutterPluginBinding.binaryMessenger
        registerWithChannel(context, messenger)
    }

    /**
     * The channel names must match the ones the Dart side opens, or calls from Flutter reach no
     * handler.
     */
    fun registerWithChannel(context: Context, messenger: BinaryMessenger) {
        val channel = MethodChannel(messenger, "yxr_im")
        val chatListChannel = MethodChannel(messenger, "yxr_im_chat_list")
        val chatChannel = MethodChannel(messenger, "yxr_im_chat")

        emClientWrapper = EMClientWrapper(context, channel)
        channel.setMethodCallHandler(emClientWrapper)
        chatListChannel.setMethodCallHandler(
            EMConversationWrapper(
                context,
                chatListChannel,
                chatChannel
            )
        )
        chatChannel.setMethodCallHandler(
            EMChatManagerWrapper(
                context,
                chatChannel,
                chatListChannel
            )
        )

        channels.add(channel)
        channels.add(chatListChannel)
        channels.add(chatChannel)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channels.forEach {
            it.setMethodCallHandler(null)
        }
    }

    /**
     * Reattachment after a config change also lands here, replacing currentActivity with the new
     * instance so that start events from the old one are ignored.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val activity = binding.activity
        currentActivity = activity
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) { // 只有当前Activity调用onStart时才通知emClientWrapper
                if (currentActivity == activity) {
                    emClientWrapper?.onStart()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }


            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        }
        // The listener is registered on the Application, so it sees every activity in the process,
        // hence the identity check in onActivityStarted.
        activity.application.registerActivityLifecycleCallbacks(callbacks)
        lifecycleCallbacks = callbacks
    }

    private fun unregisterLifecycleCallbacks() {
        // currentActivity is used only to reach the Application; clearing the field afterwards
        // makes a second call a no-op.
        lifecycleCallbacks?.let { currentActivity.application.unregisterActivityLifecycleCallbacks(it) }
        lifecycleCallbacks = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        unregisterLifecycleCallbacks()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        unregisterLifecycleCallbacks()
    }

}
