// Stand-in for the IM SDK's EMFileMessageBody, the common part of image and voice bodies: the local file, its name, its
// remote URL ("" here: nothing is uploaded) and its download state.
package com.hyphenate.chat

import com.hyphenate.chat.adapter.message.EMAFileMessageBody

abstract class EMFileMessageBody internal constructor() : EMMessageBody() {
    enum class EMDownloadStatus { PENDING, DOWNLOADING, SUCCESS, FAILED }

    abstract override val ema: EMAFileMessageBody

    val localUrl: String get() = ema.localPath
    val remoteUrl: String get() = ema.remotePath

    fun displayName(): String = ema.displayName

    fun downloadStatus(): EMDownloadStatus = ema.downloadStatus
}
