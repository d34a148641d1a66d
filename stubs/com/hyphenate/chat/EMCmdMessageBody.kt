// Stand-in for the IM SDK's EMCmdMessageBody: a command message's action; command messages are not kept in conversations.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMACmdMessageBody

class EMCmdMessageBody internal constructor(override val ema: EMACmdMessageBody) : EMMessageBody() {
    constructor(action: String?) : this(EMACmdMessageBody(action))

    val isDeliverOnlineOnly: Boolean get() = ema.deliverOnlineOnly

    fun action(): String = ema.action

    override fun toString() = "cmd:\"${action()}\""
}
