// Stand-in for the IM SDK's native-layer message (EMAMessage): the data behind a com.hyphenate.chat.EMMessage, which wraps it.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage
import java.util.concurrent.atomic.AtomicLong

class EMAMessage private constructor(
    internal var from: String?,
    internal var to: String?,
    internal var body: EMAMessageBody?,
    chatType: Int,
    internal var direction: EMMessage.Direct,
    /** The type of a message created without a body; a body's own type wins. */
    private val declaredType: EMMessage.Type
) {
    internal val msgId: String = nextId.incrementAndGet().toString()

    /** Set by callers; without it a sent message belongs with its recipient and a received one with its sender. */
    var conversationId: String? = null

    internal val chatType: EMMessage.ChatType =
        EMMessage.ChatType.values().getOrElse(chatType) { EMMessage.ChatType.Chat }
    internal val type: EMMessage.Type get() = body?.type ?: declaredType
    internal val msgTime: Long = System.currentTimeMillis()
    internal val localTime: Long = msgTime

    @Volatile internal var status: EMMessage.Status = EMMessage.Status.CREATE
    @Volatile internal var isUnread: Boolean = direction == EMMessage.Direct.RECEIVE
    @Volatile internal var isAcked: Boolean = false
    @Volatile internal var isDelivered: Boolean = false
    internal val attributes: MutableMap<String, Any> = java.util.Collections.synchronizedMap(LinkedHashMap())

    companion object {
        /** Ids are increasing decimal strings, unique in the process. */
        private val nextId = AtomicLong(System.currentTimeMillis() * 1000)

        /** A message to send, in state CREATE; chatType is an EMMessage.ChatType ordinal. */
        @JvmStatic
        fun createSendMessage(from: String?, to: String?, body: EMAMessageBody?, chatType: Int): EMAMessage {
            requireNotNull(body) { "a message needs a body" }
            return EMAMessage(from, to, body, chatType, EMMessage.Direct.SEND, body.type)
        }

        internal fun createReceiveMessage(type: EMMessage.Type): EMAMessage =
            EMAMessage(null, null, null, EMMessage.ChatType.Chat.ordinal, EMMessage.Direct.RECEIVE, type)
    }
}
