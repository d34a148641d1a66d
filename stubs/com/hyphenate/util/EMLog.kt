// Stand-in for the IM SDK's EMLog: writes to Android's log.
package com.hyphenate.util

import android.util.Log

object EMLog {
    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }
}
