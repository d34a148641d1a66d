// Stand-in for the IM SDK's native-layer voice body: the recording's file and its length in seconds.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

class EMAVoiceMessageBody(localPath: String?, duration: Int) : EMAFileMessageBody(localPath) {
    internal val duration: Int = duration

    override val type get() = EMMessage.Type.VOICE
}
