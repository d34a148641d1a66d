// Stand-in for the IM SDK's EMImageMessageBody: an image file, its thumbnail and its size (0 × 0: nothing is measured).
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMAImageMessageBody
import java.io.File

class EMImageMessageBody internal constructor(override val ema: EMAImageMessageBody) : EMFileMessageBody() {
    constructor(imageFile: File) : this(EMAImageMessageBody(imageFile.path, imageFile.path))

    val width: Int get() = ema.width
    val height: Int get() = ema.height
    val thumbnailUrl: String get() = ema.thumbnailUrl

    fun thumbnailLocalPath(): String = ema.thumbnailLocalPath

    override fun toString() = "image:\"${displayName()}\""
}
