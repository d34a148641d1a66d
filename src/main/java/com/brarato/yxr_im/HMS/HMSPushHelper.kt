package com.brarato.yxr_im.HMS

import android.content.Context

/**
 * Stand-in for the Huawei push (HMS) token helper, a device push service that is not rebuilt
 * here: this device has no HMS, so no token is requested and the IM service keeps its own push.
 */
class HMSPushHelper private constructor() {
    /** The HMS token of this device, or null where HMS is absent (always, here). */
    var token: String? = null
        private set

    fun getHMSToken(context: Context) {
        token = null
    }

    companion object {
        private val instance = HMSPushHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
