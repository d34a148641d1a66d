// Stand-in for the IM SDK's native-layer file body, the common part of image and voice bodies: a local file, its name and
// length, and the remote URL it would have once uploaded (none is, so it stays "").
package com.hyphenate.chat.adapter.message

import com.hyphenate.chat.EMFileMessageBody
import java.io.File

abstract class EMAFileMessageBody internal constructor(localPath: String?) : EMAMessageBody() {
    internal val localPath: String = localPath ?: ""
    internal val remotePath: String = ""
    internal val displayName: String = File(this.localPath).name

    /** The file's length in bytes; read from the file when it exists, and set by callers that know it. */
    var fileLength: Long = File(this.localPath).let { if (it.isFile) it.length() else 0L }

    /** There is nothing to download: a body with a local file has it, one without stays pending. */
    internal val downloadStatus: EMFileMessageBody.EMDownloadStatus
        get() = if (localPath.isEmpty()) EMFileMessageBody.EMDownloadStatus.PENDING
        else EMFileMessageBody.EMDownloadStatus.SUCCESS
}
