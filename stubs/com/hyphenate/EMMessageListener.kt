// Stand-in for the IM SDK's EMMessageListener: what the chat manager tells its listeners about incoming messages.
package com.hyphenate

import com.hyphenate.chat.EMMessage

interface EMMessageListener {
    fun onMessageReceived(messages: List<EMMessage>)

    fun onCmdMessageReceived(messages: List<EMMessage>)

    fun onMessageRead(messages: List<EMMessage>)

    fun onMessageDelivered(messages: List<EMMessage>)

    fun onMessageRecalled(messages: List<EMMessage>)

    fun onMessageChanged(message: EMMessage, change: Any)
}
