// Stand-in for the IM SDK's native-layer message body (EMAMessageBody): the data behind a com.hyphenate.chat.EMMessageBody.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

abstract class EMAMessageBody internal constructor() {
    internal abstract val type: EMMessage.Type
}
