// Stand-in for the IM SDK's native-layer text body: the text (null becomes "").
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

class EMATextMessageBody(text: String?) : EMAMessageBody() {
    internal val text: String = text ?: ""

    override val type get() = EMMessage.Type.TXT
}
