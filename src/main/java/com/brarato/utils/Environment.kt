package com.brarato.utils

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.brarato.base.cache.Configs
import com.brarato.base.net.Net

/** The backend a build talks to; a long press on the sign-in logo lets a tester switch it. */
object Environment {
    fun showPicker(view: View) {
        view.setOnLongClickListener {
            val hosts = arrayOf(Net.BASE_URL, Configs.getHost())
            AlertDialog.Builder(view.context)
                .setTitle(Configs.getHost())
                .setItems(hosts) { _, which -> Configs.saveHost(hosts[which]) }
                .show()
            true
        }
    }
}
