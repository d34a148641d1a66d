/*
 * Extends EMMessage with an optional uuid that is carried into its map form.
 */
package com.brarato.yxr_im

import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.adapter.message.EMAMessage

class YRMessage(message: EMAMessage) : EMMessage(message) {
    var uuid: String? = null

    /**
     * uuid is set first and toMap's entries are copied in afterwards; toMap has no uuid key, so it
     * survives, and a null uuid is sent as the empty string.
     */
    fun toMapData(): HashMap<String, Any> = hashMapOf<String, Any>("uuid" to (uuid ?: "")).apply { putAll(this@YRMessage.toMap()) }
}
