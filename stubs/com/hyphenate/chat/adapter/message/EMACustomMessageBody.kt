// Stand-in for the IM SDK's native-layer custom body: an event name and its parameters.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

class EMACustomMessageBody(event: String?) : EMAMessageBody() {
    internal val event: String = event ?: ""
    internal var params: Map<String, Any> = emptyMap()
        private set

    /** Keeps a copy; null means no parameters. */
    fun setParams(params: Map<String, Any>?) {
        this.params = LinkedHashMap(params ?: emptyMap())
    }

    override val type get() = EMMessage.Type.CUSTOM
}
