// Stand-in for the IM SDK's EMMessageBody: the content of a message, a view of the native-layer body it wraps.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMACmdMessageBody
import com.hyphenate.chat.adapter.message.EMACustomMessageBody
import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import com.hyphenate.chat.adapter.message.EMAMessageBody
import com.hyphenate.chat.adapter.message.EMATextMessageBody
import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody

abstract class EMMessageBody internal constructor() {
    internal abstract val ema: EMAMessageBody

    internal companion object {
        fun wrap(body: EMAMessageBody): EMMessageBody = when (body) {
            is EMATextMessageBody -> EMTextMessageBody(body)
            is EMAImageMessageBody -> EMImageMessageBody(body)
            is EMAVoiceMessageBody -> EMVoiceMessageBody(body)
            is EMACmdMessageBody -> EMCmdMessageBody(body)
            is EMACustomMessageBody -> EMCustomMessageBody(body)
            else -> throw IllegalArgumentException("unknown message body ${body.javaClass.name}")
        }
    }
}
