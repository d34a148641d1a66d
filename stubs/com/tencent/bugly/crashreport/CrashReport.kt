// Stand-in for the Bugly crash-report SDK (not served by any registry): it only keeps the settings
// it is given; nothing is reported anywhere.
package com.tencent.bugly.crashreport

import android.content.Context

object CrashReport {
    var appId: String? = null
        private set

    @JvmStatic
    fun initCrashReport(context: Context, appId: String, isDebug: Boolean) {
        this.appId = appId
    }
}
