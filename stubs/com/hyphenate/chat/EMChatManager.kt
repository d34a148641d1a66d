// Stand-in for the IM SDK's chat manager: conversations kept in memory by id, sending without a server (a send succeeds
// when a user is signed in), and receive(), with which a test plays the other side.
package com.hyphenate.chat

import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.EMValueCallBack
import java.util.concurrent.CopyOnWriteArrayList

class EMChatManager internal constructor(private val client: EMClient) {
    private val conversations = LinkedHashMap<String, EMConversation>()
    private val listeners = CopyOnWriteArrayList<EMMessageListener>()

    fun addMessageListener(listener: EMMessageListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeMessageListener(listener: EMMessageListener) {
        listeners.remove(listener)
    }

    /** Conversations are in memory already, so there is nothing to load. */
    fun loadAllConversations() {}

    /** A copy, by conversation id, in the order the conversations began. */
    val allConversations: Map<String, EMConversation>
        @Synchronized get() = LinkedHashMap(conversations)

    /** All conversations' unread messages. */
    val unreadMessageCount: Int
        @Synchronized get() = conversations.values.sumOf { it.unreadMsgCount }

    @Synchronized
    fun getConversation(id: String?): EMConversation? = conversations[id]

    /**
     * The conversation with [id], begun if [createIfNotExists]. When there is none and none is begun (or the id is empty),
     * an empty conversation that is not kept comes back, so marking it read does nothing.
     */
    @Synchronized
    fun getConversation(id: String?, type: EMConversation.EMConversationType, createIfNotExists: Boolean): EMConversation {
        conversations[id]?.let { return it }
        if (id.isNullOrEmpty() || !createIfNotExists) return EMConversation(id ?: "", type)
        return EMConversation(id, type).also { conversations[id] = it }
    }

    /** Forgets the conversation and its messages; false if there was none. */
    @Synchronized
    fun deleteConversation(conversationId: String?, @Suppress("UNUSED_PARAMETER") deleteMessages: Boolean): Boolean =
        conversations.remove(conversationId) != null

    /**
     * Keeps [message] in its conversation (replacing a kept message with the same id) and ends the send at once: SUCCESS
     * when a user is signed in, FAIL otherwise or when the message has no recipient; the message's status callback is told.
     * No listener hears of the app's own messages.
     */
    fun sendMessage(message: EMMessage) {
        val callback: EMCallBack? = message.messageStatusCallback
        val conversationId = message.conversationId()
        if (conversationId.isNullOrEmpty()) {
            message.status = EMMessage.Status.FAIL
            callback?.onError(ERROR_NO_RECIPIENT, "the message has no recipient")
            return
        }
        message.isUnread = false
        synchronized(this) {
            getConversation(conversationId, EMConversation.EMConversationType.Chat, true).store(message)
        }
        if (!client.isLoggedIn) {
            message.status = EMMessage.Status.FAIL
            callback?.onError(ERROR_NOT_LOGGED_IN, "no user is signed in")
            return
        }
        message.status = EMMessage.Status.SUCCESS
        callback?.onSuccess()
    }

    /** Records that a read receipt for [messageId] was sent to [to]. */
    fun ackMessageRead(to: String?, messageId: String?) {
        val message = synchronized(this) {
            conversations[to]?.find(messageId) ?: conversations.values.firstNotNullOfOrNull { it.find(messageId) }
        }
        message?.emaObject?.isAcked = true
    }

    /**
     * "History from the server": the messages kept here, as loadMoreMsgFromDB pages them; the cursor is the oldest
     * returned message's id ("" for an empty page). Answers at once, through onError when no user is signed in.
     */
    fun asyncFetchHistoryMessage(
        conversationId: String?,
        @Suppress("UNUSED_PARAMETER") type: EMConversation.EMConversationType,
        pageSize: Int,
        startMsgId: String?,
        callBack: EMValueCallBack<EMCursorResult<EMMessage>>
    ) {
        if (!client.isLoggedIn) {
            callBack.onError(ERROR_NOT_LOGGED_IN, "no user is signed in")
            return
        }
        val page = getConversation(conversationId)?.loadMoreMsgFromDB(startMsgId, pageSize) ?: emptyList()
        callBack.onSuccess(EMCursorResult(page, page.firstOrNull()?.msgId ?: ""))
    }

    /**
     * For tests, the other side: [messages] arrive for the signed-in user. Each becomes a received, unread message with
     * status SUCCESS and is kept in its conversation (EMMessage.conversationId(): its sender unless set); then every listener
     * hears onMessageReceived with them, on this thread. CMD messages are not kept: listeners hear onCmdMessageReceived.
     * Throws IllegalStateException when no user is signed in.
     */
    fun receive(vararg messages: EMMessage) {
        check(client.isLoggedIn) { "no user is signed in to the IM service" }
        val chat = ArrayList<EMMessage>()
        val cmd = ArrayList<EMMessage>()
        for (message in messages) {
            message.direction = EMMessage.Direct.RECEIVE
            message.status = EMMessage.Status.SUCCESS
            message.emaObject.isDelivered = true
            if (message.type == EMMessage.Type.CMD) {
                cmd.add(message)
                continue
            }
            val conversationId = message.conversationId()
            require(!conversationId.isNullOrEmpty()) { "a received message needs a sender: $message" }
            message.isUnread = true
            synchronized(this) {
                getConversation(conversationId, EMConversation.EMConversationType.Chat, true).store(message)
            }
            chat.add(message)
        }
        for (listener in listeners) {
            if (chat.isNotEmpty()) listener.onMessageReceived(ArrayList(chat))
            if (cmd.isNotEmpty()) listener.onCmdMessageReceived(ArrayList(cmd))
        }
    }

    /** Sign-out drops the signed-out user's conversations; listeners stay. */
    @Synchronized
    internal fun clear() {
        conversations.clear()
    }

    private companion object {
        const val ERROR_NOT_LOGGED_IN = 201
        const val ERROR_NO_RECIPIENT = 205
    }
}
