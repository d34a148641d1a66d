// Stand-in for the IM SDK's EMConversation: the messages exchanged with one peer, in memory, oldest first, with their unread marks.
package com.hyphenate.chat

class EMConversation internal constructor(private val id: String, val type: EMConversationType) {
    enum class EMConversationType { Chat, GroupChat, ChatRoom }

    private val messages = ArrayList<EMMessage>()

    fun conversationId(): String? = id

    /** Messages received and not yet marked read. */
    val unreadMsgCount: Int
        @Synchronized get() = messages.count { it.isUnread }

    val lastMessage: EMMessage?
        @Synchronized get() = messages.lastOrNull()

    @Synchronized
    fun markAllMessagesAsRead() {
        messages.forEach { it.isUnread = false }
    }

    @Synchronized
    fun markMessageAsRead(messageId: String?) {
        messages.firstOrNull { it.msgId == messageId }?.isUnread = false
    }

    /**
     * Up to [pageSize] messages just older than [startMsgId], oldest first; "" or null starts from the newest message. An id
     * not in the conversation gives an empty page.
     */
    @Synchronized
    fun loadMoreMsgFromDB(startMsgId: String?, pageSize: Int): List<EMMessage> {
        val end = if (startMsgId.isNullOrEmpty()) messages.size else messages.indexOfFirst { it.msgId == startMsgId }
        if (end < 0 || pageSize <= 0) return emptyList()
        return ArrayList(messages.subList(maxOf(0, end - pageSize), end))
    }

    /** Adds [message], or puts it in place of a kept message with the same id. */
    @Synchronized
    internal fun store(message: EMMessage) {
        val at = messages.indexOfFirst { it.msgId == message.msgId }
        if (at >= 0) messages[at] = message else messages.add(message)
    }

    @Synchronized
    internal fun find(messageId: String?): EMMessage? = messages.firstOrNull { it.msgId == messageId }

    override fun toString() = "conversation{id:$id, type:$type, unread:$unreadMsgCount}"
}
