package com.brarato.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the app's page in an installed app store. */
class AppMarket(private val context: Context) {
    /** False when no app store can show the page. */
    fun gotoMarket(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) return false
        context.startActivity(intent)
        return true
    }
}
