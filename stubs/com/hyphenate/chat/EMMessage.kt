// Stand-in for the IM SDK's EMMessage: one chat message, a view of the native-layer EMAMessage it wraps (ids are generated
// locally, times are the local clock's).
package com.hyphenate.chat

import com.hyphenate.EMCallBack
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAMessage
import com.hyphenate.chat.adapter.message.EMATextMessageBody
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody

open class EMMessage(message: EMAMessage) {
    enum class Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD, CUSTOM }

    enum class Direct { SEND, RECEIVE }

    enum class Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    enum class ChatType { Chat, GroupChat, ChatRoom }

    internal val emaObject: EMAMessage = message

    private var bodyView: EMMessageBody? = null

    /** Every message made by the factories below or sent by the app has one; a bare createReceiveMessage has none until addBody. */
    val body: EMMessageBody
        @Synchronized get() {
            val ema = emaObject.body ?: throw IllegalStateException("message $msgId has no body")
            bodyView?.let { if (it.ema === ema) return it }
            return EMMessageBody.wrap(ema).also { bodyView = it }
        }

    @Synchronized
    fun addBody(body: EMMessageBody) {
        emaObject.body = body.ema
        bodyView = body
    }

    val type: Type get() = emaObject.type
    val msgId: String? get() = emaObject.msgId
    var from: String?
        get() = emaObject.from
        set(value) { emaObject.from = value }
    var to: String?
        get() = emaObject.to
        set(value) { emaObject.to = value }
    val chatType: ChatType get() = emaObject.chatType
    val msgTime: Long get() = emaObject.msgTime

    var status: Status
        get() = emaObject.status
        set(value) { emaObject.status = value }
    var direction: Direct
        get() = emaObject.direction
        set(value) { emaObject.direction = value }
    var isUnread: Boolean
        get() = emaObject.isUnread
        set(value) { emaObject.isUnread = value }

    /** Whether a read receipt was sent for it (EMChatManager.ackMessageRead). */
    val isAcked: Boolean get() = emaObject.isAcked
    val isDelivered: Boolean get() = emaObject.isDelivered

    /** Told by EMChatManager.sendMessage how the send ended. */
    @Volatile
    var messageStatusCallback: EMCallBack? = null

    fun status(): Status = status

    fun direct(): Direct = direction

    fun localTime(): Long = emaObject.localTime

    /** The conversation it belongs to: set on the native message, or else the peer (recipient of a sent, sender of a received message). */
    fun conversationId(): String? = emaObject.conversationId ?: if (direction == Direct.SEND) to else from

    /** A copy of the attributes. */
    fun ext(): Map<String, Any>? = synchronized(emaObject.attributes) { LinkedHashMap(emaObject.attributes) }

    fun setAttribute(name: String, value: String) {
        emaObject.attributes[name] = value
    }

    fun setAttribute(name: String, value: Int) {
        emaObject.attributes[name] = value
    }

    fun setAttribute(name: String, value: Long) {
        emaObject.attributes[name] = value
    }

    fun setAttribute(name: String, value: Boolean) {
        emaObject.attributes[name] = value
    }

    fun getStringAttribute(name: String, defaultValue: String?): String? =
        emaObject.attributes[name]?.toString() ?: defaultValue

    fun getIntAttribute(name: String, defaultValue: Int): Int =
        (emaObject.attributes[name] as? Number)?.toInt() ?: defaultValue

    override fun toString(): String {
        val content = emaObject.body?.let { EMMessageBody.wrap(it).toString() } ?: "no body"
        return "msg{from:$from, to:$to, id:$msgId, type:$type, status:$status, $content}"
    }

    companion object {
        /** From the signed-in user (EMClient.currentUser) to [username]. */
        @JvmStatic
        fun createTxtSendMessage(content: String?, username: String?): EMMessage =
            send(EMATextMessageBody(content), username)

        @JvmStatic
        fun createImageSendMessage(imagePath: String?, @Suppress("UNUSED_PARAMETER") sendOriginalImage: Boolean, username: String?): EMMessage =
            send(EMAImageMessageBody(imagePath, imagePath), username)

        /** [timeLength] in seconds. */
        @JvmStatic
        fun createVoiceSendMessage(filePath: String?, timeLength: Int, username: String?): EMMessage =
            send(EMAVoiceMessageBody(filePath, timeLength), username)

        /** An unread incoming message without sender, recipient or body: set from and to, and addBody. */
        @JvmStatic
        fun createReceiveMessage(type: Type): EMMessage = EMMessage(EMAMessage.createReceiveMessage(type))

        private fun send(body: com.hyphenate.chat.adapter.message.EMAMessageBody, to: String?): EMMessage =
            EMMessage(EMAMessage.createSendMessage(EMClient.getInstance().currentUser, to, body, ChatType.Chat.ordinal))
    }
}
