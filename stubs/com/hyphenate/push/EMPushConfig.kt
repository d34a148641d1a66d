// Stand-in for the IM SDK's EMPushConfig: which vendor push channels the client asks for; no push service is reached.
package com.hyphenate.push

import android.content.Context

class EMPushConfig private constructor(val isHWPushEnabled: Boolean) {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var hwPush = false

        fun enableHWPush(): Builder {
            hwPush = true
            return this
        }

        fun build(): EMPushConfig = EMPushConfig(hwPush)
    }
}
