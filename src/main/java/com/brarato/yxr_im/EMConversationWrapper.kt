/*
 * Bridges the chat SDK's conversation store to Flutter: method calls arriving on channel are
 * dispatched to list, delete or mark-read operations, each run inside a post runnable. A message
 * listener pushes conversation-list refreshes on channel and message events on chatChannel. The
 * chat manager is fetched lazily on the first method call, which also registers that listener, so
 * no SDK events are forwarded before the Dart side has called in once.
 */
package com.brarato.yxr_im

import android.content.Context
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.util.EMLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.LinkedList

class EMConversationWrapper(
    private val context: Context,
    private val channel: MethodChannel,
    val chatChannel: MethodChannel
) : MethodChannel.MethodCallHandler, EMWrapper {

    /**
     * Null until the first onMethodCall; members use safe calls, so with no manager the list comes
     * back empty and a delete reports false.
     */
    private var manager: EMChatManager? = null

    private fun init() {
        manager?.addMessageListener(object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) {
                EMLog.e("onMessageReceived->>", messages.toString())
                // The refresh is posted before the didReceive runnable below, so updateList is
                // queued ahead of the message payload.
                callbackList()
                post {
                    // A whole batch goes out as one call carrying a list of message maps.
                    chatChannel.invokeMethod("didReceive", messages.map { message -> message.toMap() })
                }
            }

            override fun onCmdMessageReceived(messages: List<EMMessage>) {}
            override fun onMessageRead(messages: List<EMMessage>) {
                post {
                    // Unlike didReceive, read receipts are sent as one call per message, each with
                    // that message's map.
                    messages.forEach { chatChannel.invokeMethod("messageStatusDidChange", it.toMap()) }
                }
            }

            override fun onMessageDelivered(messages: List<EMMessage>) {}
            override fun onMessageRecalled(messages: List<EMMessage>) {}
            override fun onMessageChanged(message: EMMessage, change: Any) {}
        })
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The null check makes the listener register exactly once; later calls reuse the same
        // manager.
        if (manager == null) {
            manager = EMClient.getInstance().chatManager()
            init()
        }
        when (call.method) {
            "getAllConversations" -> {
                getAllConversations(result)
            }
            "markConversationAsRead" -> {
                markConversationAsRead(call, result)
            }
            "deleteConversation" -> {
                deleteConversation(call, result)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The reply is sent from the posted runnable, not directly inside onMethodCall.
     */
    private fun getAllConversations(result: MethodChannel.Result) {
        post {
            result.success(conversationsDidUpdate())
        }
    }

    internal fun callbackList() {
        post {
            val jsArray = conversationsDidUpdate()
            channel.invokeMethod("updateList", jsArray)
        }
    }

    /**
     * Builds one map per conversation in the iteration order of the manager's conversation map;
     * the list is empty when the manager is null or holds no conversations.
     */
    private fun conversationsDidUpdate(): LinkedList<MutableMap<String, Any>> {
        val jsArray = LinkedList<MutableMap<String, Any>>()
        manager?.allConversations?.values?.forEach { conversation ->
            jsArray.add(conversation.toMap())
        }
        return jsArray
    }

    private fun deleteConversation(call: MethodCall, result: MethodChannel.Result) {
        post {
            val conversationId = call.argument<String>("conversationId")
            val isDeleteMessages = call.argument<Boolean>("isDeleteMessages")

            // The delete runs only when isDeleteMessages is present; its value is passed through
            // as deleteConversation's second argument.
            isDeleteMessages?.let {
                // A null manager counts as failure, so the reply is false and no refresh is
                // pushed.
                val successBool = manager?.deleteConversation(conversationId, it) ?: false
                if (successBool) {
                    // callbackList only queues the refresh, so the success reply below goes out
                    // first and updateList follows.
                    callbackList()
                }
                result.success(successBool)
            }
        }
    }

    private fun markConversationAsRead(call: MethodCall, result: MethodChannel.Result) {
        post {
            val conversationIds = call.argument<List<String>>("conversationIds") ?: return@post
            // Each id is looked up as a Chat conversation with the third argument false; any id
            // for which the manager returns null is skipped by the safe call.
            conversationIds.forEach { conversationId ->
                manager?.getConversation(conversationId, EMConversation.EMConversationType.Chat, false)
                    ?.markAllMessagesAsRead()
            }
            // Replies true once the loop ends, whether or not any id matched a conversation.
            result.success(true)
        }
    }
}
