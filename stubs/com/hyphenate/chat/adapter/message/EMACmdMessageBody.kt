// Stand-in for the IM SDK's native-layer command body: an action name and whether it is for online clients only.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

class EMACmdMessageBody(action: String?) : EMAMessageBody() {
    internal val action: String = action ?: ""
    internal var deliverOnlineOnly: Boolean = false
        private set

    fun deliverOnlineOnly(onlineOnly: Boolean) {
        deliverOnlineOnly = onlineOnly
    }

    override val type get() = EMMessage.Type.CMD
}
