// Stand-in for the IM SDK's EMCustomMessageBody: an app-defined event name and its parameters.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMACustomMessageBody

class EMCustomMessageBody internal constructor(override val ema: EMACustomMessageBody) : EMMessageBody() {
    constructor(event: String?) : this(EMACustomMessageBody(event))

    val params: Map<String, Any> get() = ema.params

    fun event(): String = ema.event

    override fun toString() = "custom:\"${event()}\",params:$params"
}
