/*
 * Connects Flutter method-channel calls to the chat manager so the Dart side can send and resend
 * messages, mark messages read, open a conversation and page through its history. Outgoing data
 * goes from a Flutter map through mapToMessage into a YRMessage and then to sendMessage. Send
 * outcomes come back to Dart through messageStatusDidChange on channel. Conversations opened by
 * start are kept in cacheConversations, and read and loadDBMessages only search that list, so
 * local actions depend on start having run first. History pages go to the pending result when
 * there is one; otherwise they are pushed as "loadData".
 */
package com.brarato.yxr_im

import android.content.Context

import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.adapter.message.EMACmdMessageBody
import com.hyphenate.chat.adapter.message.EMACustomMessageBody
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAMessage
import com.hyphenate.chat.adapter.message.EMAMessageBody
import com.hyphenate.chat.adapter.message.EMATextMessageBody
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class EMChatManagerWrapper: MethodChannel.MethodCallHandler, EMWrapper {

    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    private lateinit var listChannel: MethodChannel
    /**
     * Stays null until the first onMethodCall. start and loadMessages dereference it with !!, so
     * they rely on that call having happened.
     */
    private var manager: EMChatManager? = null

    /**
     * Holds conversations opened by start, with no duplicate ids. Nothing in this class removes
     * entries from it.
     */
    private val cacheConversations = arrayListOf<EMConversation>()

    constructor(context: Context, channel: MethodChannel, listChannel: MethodChannel) {
        this.context = context
        this.channel = channel
        this.listChannel = listChannel
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (manager == null) {
            manager = EMClient.getInstance().chatManager()
        }
        when(call.method) {
            "send" -> send(call, result)
            "start" -> start(call, result)
            "loadMore" -> loadMore(call, result)
            "read" -> read(call, result)
            "reSend" -> reSend(call, result)
            else -> result.notImplemented()
        }
    }

    private fun send(call: MethodCall, result: MethodChannel.Result) {
        // Arguments that are not a map, or that mapToMessage rejects, end the call here.
        val messageData = call.arguments as? HashMap<String, Any> ?: return
        val msg = mapToMessage(messageData) ?: return
        msg.status = EMMessage.Status.INPROGRESS
        // Command messages get no reply here. Any other body is answered at once with its
        // in-progress map, before sendMessage is called.
        if (msg.body !is EMCmdMessageBody)
            result.success(msg.toMapData())
        // The callback is assigned before sendMessage so that the final status can be reported
        // back.
        msg.messageStatusCallback = object: EMCallBack {
            override fun onSuccess() {
                messageStatusDidChange(msg as EMMessage, null)
            }

            override fun onError(error: Int, errorMsg: String?) {
                messageStatusDidChange(msg as EMMessage, errorMsg)
            }

            // Upload progress is ignored.
            override fun onProgress(progress: Int, status: String?) {}
        }
        manager?.sendMessage(msg as EMMessage)
    }

    private fun reSend(call: MethodCall, result: MethodChannel.Result) {
        val messageData = call.arguments as? HashMap<String, Any> ?: return
        val msg = mapToMessage(messageData) ?: return
        msg.status = EMMessage.Status.INPROGRESS
        // A resend announces the in-progress state over channel instead of through result.
        messageStatusDidChange(msg as EMMessage, null)
        msg.messageStatusCallback = object: EMCallBack {
            override fun onSuccess() {
                messageStatusDidChange(msg as EMMessage, null)
            }

            override fun onError(error: Int, errorMsg: String?) {
                messageStatusDidChange(msg as EMMessage, errorMsg)
            }

            override fun onProgress(progress: Int, status: String?) {}
        }
        manager?.sendMessage(msg as EMMessage)
    }

    private fun read(call: MethodCall, result: MethodChannel.Result) {
        val data = call.arguments as? HashMap<String, Any?> ?: return
        val messageId = data["msgId"] as? String
        val to = data["to"] as? String
        val conversationId = data["conversationId"] as? String
        // The read receipt goes to the server first. The local conversation is only marked if it
        // is in cacheConversations.
        manager?.ackMessageRead(to, messageId)
        val conversation = cacheConversations.find { it.conversationId() == conversationId }
        conversation?.markMessageAsRead(messageId)
    }

    private fun loadMore(call: MethodCall, result: MethodChannel.Result) {
        val data = call.arguments as? HashMap<String, Any?> ?: return
        // A missing or non-Int count, or a missing conversationId, ends the call.
        val count = data["count"] as? Int ?: return
        val conversationId = data["conversationId"] as? String ?: return
        val moreId = data["moreId"] as? String
        // When moreId is absent, an empty string is passed as the paging start.
        loadMessages(conversationId, count, moreId ?: "", result)
    }

    private fun messageStatusDidChange(message: EMMessage, error: String?) {
        post {
            // YRMessage instances are serialized with toMapData, and plain messages with toMap.
            val map = if (message is YRMessage) {
                message.toMapData()
            } else {
                message.toMap()
            }
            channel.invokeMethod("messageStatusDidChange", map)
        }
    }

    /**
     * With the default null result, the page is pushed as "loadData" instead of being returned as
     * a reply.
     */
    private fun loadMessages(conversationId: String, count: Int = 30, messageId: String = "", result: MethodChannel.Result? = null) {
        val messages = loadDBMessages(messageId, conversationId, count)
        // The local database is tried first. An uncached conversation or an empty page falls
        // through to the server fetch.
        if (messages != null && messages.isNotEmpty()) {
            dealLoadMessages(messages, true, count, result)
        } else {
            // The server fetch uses messageId as its cursor and asks for the same count.
            manager!!.asyncFetchHistoryMessage(conversationId, EMConversation.EMConversationType.Chat, count, messageId, object: EMValueCallBack<EMCursorResult<EMMessage>> {
                override fun onSuccess(value: EMCursorResult<EMMessage>?) {
                    dealLoadMessages(value?.data, false, count, result)
                }

                override fun onError(error: Int, errorMsg: String?) {
                    // When result is null, the error is not forwarded anywhere.
                    post { result?.error(error.toString(), errorMsg, null) }
                }
            })
        }
    }

    private fun loadDBMessages(messageId: String, conversationId: String, count: Int): List<EMMessage>? {
        val conversation = cacheConversations.firstOrNull { it.conversationId() == conversationId }
        // Returns null when the conversation has not been opened by start.
        return conversation?.loadMoreMsgFromDB(messageId, count)
    }

    private fun dealLoadMessages(messages: List<EMMessage>?, fromDB: Boolean,
                                 count: Int, result: MethodChannel.Result? = null) {
        // A null list sends nothing to either channel.
        if (messages == null) return
        post {
            val map = hashMapOf(
                    "data" to messages.map { it.toMap() },
                    "hasMore" to (fromDB || messages.size == count)
            )
            if (result != null) {
                result.success(map)
            } else {
                channel.invokeMethod("loadData", map)
            }
        }
    }

    private fun start(call: MethodCall, result: MethodChannel.Result) {
        post {
            val conversationId = call.argument<String?>("conversationId")
            // The final true argument asks getConversation to create the conversation if it does
            // not exist.
            val conversation = manager!!.getConversation(conversationId, EMConversation.EMConversationType.Chat, true)
            // The id check keeps each conversation in the cache only once.
            if (!cacheConversations.map { it.conversationId() }.contains(conversation.conversationId())) {
                cacheConversations.add(conversation)
            }
            conversation.markAllMessagesAsRead()
            listChannel.invokeMethod("readAll", conversationId)
            // The first page uses the defaults of 30 messages, no cursor and no result. It
            // therefore arrives as "loadData", while result carries the conversation map.
            loadMessages(conversation.conversationId() ?: "")
            result.success(conversation.toMap())
        }
    }

    private fun mapToMessage(messageData: HashMap<String, Any>): YRMessage? {
        val client = EMClient.getInstance()
        val currentUser = client.currentUser
        // type, conversationId, to and body are all required. If any one of them is missing, the
        // method returns null.
        val type = messageData["type"] as? Int ?: return null
        val conversationId = messageData["conversationId"] as? String ?: return null
        val to = messageData["to"] as? String ?: return null
        val bodyMap = messageData["body"] as? HashMap<String, Any> ?: return null
        // A type outside the five listed below leaves body null.
        var body: EMAMessageBody? = null
        // 1: text, 2: image, 5: voice, 7: cmd, 8: custom
        when(type) {
            1 -> {
                val text = bodyMap["text"] as? String
                body = EMATextMessageBody(text)
            }
            2 -> {
                val url = bodyMap["localUrl"] as? String
                // The localUrl string is passed as both constructor arguments.
                body = EMAImageMessageBody(url, url)
                // Taken as Int or Long. The Flutter codec delivers values that fit 32 bits as Int.
                val fileLength = (bodyMap["fileLength"] as? Number)?.toLong()
                if (fileLength != null) {
                    body.fileLength = fileLength
                }
            }
            5 -> {
                val duration = bodyMap["voiceDuration"] as? Int
                val url = bodyMap["localUrl"] as? String
                // A missing duration becomes 0.
                body = EMAVoiceMessageBody(url, duration ?: 0)
                val fileLength = (bodyMap["fileLength"] as? Number)?.toLong()
                if (fileLength != null) {
                    body.fileLength = fileLength
                }
            }
            7 -> {
                val action = bodyMap["action"] as? String
                val isDeliverOnlineOnly = bodyMap["isDeliverOnlineOnly"] as? Boolean
                body = EMACmdMessageBody(action)
                // A missing flag becomes false.
                body.deliverOnlineOnly(isDeliverOnlineOnly ?: false)
            }
            8 -> {
                val event = bodyMap["event"] as? String
                val ext = bodyMap["ext"] as? HashMap<String, Any>
                body = EMACustomMessageBody(event)
                // ext may be null when the map lacks a usable "ext" entry.
                body.setParams(ext)
            }
        }
        var message = EMAMessage.createSendMessage(currentUser, to, body, EMMessage.ChatType.Chat.ordinal)
        // An empty conversationId falls back to the recipient. For example, conversationId "" with
        // to "u1" gives conversation "u1".
        if (conversationId.isEmpty())
            message.conversationId = to
        else
            message.conversationId = conversationId

        if (message == null) return null

        val message1 = YRMessage(message)
        val direction = messageData["direction"] as? Int
        val uid = messageData["uuid"] as? String
        message1.direction =
                if (direction != null && direction == 0)
                    EMMessage.Direct.SEND
                else EMMessage.Direct.RECEIVE
        // The uuid is null when the map has no string "uuid".
        message1.uuid = uid

        return message1
    }
}
