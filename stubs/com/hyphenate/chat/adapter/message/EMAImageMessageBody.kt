// Stand-in for the IM SDK's native-layer image body: the image file and its thumbnail file; no size is measured.
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMMessage

class EMAImageMessageBody(localPath: String?, thumbnailPath: String?) : EMAFileMessageBody(localPath) {
    internal val thumbnailLocalPath: String = thumbnailPath ?: ""
    internal val thumbnailUrl: String = ""
    internal val width: Int = 0
    internal val height: Int = 0

    override val type get() = EMMessage.Type.IMAGE
}
