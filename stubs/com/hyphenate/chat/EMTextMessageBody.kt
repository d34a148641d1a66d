// Stand-in for the IM SDK's EMTextMessageBody: a text message's text.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMATextMessageBody

class EMTextMessageBody internal constructor(override val ema: EMATextMessageBody) : EMMessageBody() {
    constructor(text: String?) : this(EMATextMessageBody(text))

    val message: String get() = ema.text

    override fun toString() = "txt:\"$message\""
}
