package com.brarato.common

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

/** Registers the app with the crash-report service. */
class BuglyRegister {
    fun init(context: Context) {
        CrashReport.initCrashReport(context.applicationContext, "BUGLY_APP_ID", false)
    }
}
