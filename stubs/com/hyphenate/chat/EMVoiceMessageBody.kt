// Stand-in for the IM SDK's EMVoiceMessageBody: a recording's file and its length in seconds.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMAVoiceMessageBody
import java.io.File

class EMVoiceMessageBody internal constructor(override val ema: EMAVoiceMessageBody) : EMFileMessageBody() {
    constructor(voiceFile: File, duration: Int) : this(EMAVoiceMessageBody(voiceFile.path, duration))

    /** Seconds. */
    val length: Int get() = ema.duration

    override fun toString() = "voice:\"${displayName()}\",length:$length"
}
