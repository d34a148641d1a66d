/*
 * Checks a remote upgrade endpoint, sends the result to Flutter, and then decides whether to show
 * an upgrade dialog. A manual check either shows the dialog or a message. An automatic check
 * always shows a forced upgrade, but non-forced prompts are spaced out by the shared `count`. The
 * companion fields are shared by every instance and carry the latest result between checks. The
 * dialog's confirm button calls `getApk`, which resets `count` and starts the download.
 */
package com.brarato.utils

import android.os.Bundle
import android.content.Context
import android.widget.TextView
import com.brarato.R
import com.brarato.pref
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.utils.setSolid
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.ext.setVisible
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VersionChecker(val activity: Context) {

    fun checkUpdate(isManual: Boolean = false) {
        // MainScope runs on the main dispatcher, so the dialog and message calls that follow
        // happen on the UI thread.
        MainScope().launch {
            val info = try {
                Net.jsonRetrofit.create(UpgradeApi::class.java).checkUpdate()
            } catch (e: Exception) {
                // Any request failure ends the check silently: Flutter is not notified and no
                // message is shown, even for a manual check.
                return@launch
            }

            notifyFlutterData(info)

            if (isManual) {
                showManual(info)
            } else {
                showAuto(info)
            }
        }
    }

    private fun notifyFlutterData(response: UpgradeInfo) {
        hasNewVersion = response.hasNewVersion

        // An empty version keeps the previously stored `lastVersion` rather than clearing it.
        if (response.version.isNotEmpty()) {
            lastVersion = response.version
        }

        notifyFlutter(
            NotificationKey.Upgrade,
            "hasNewVersion" to hasNewVersion,
            "version" to "8.0.4",
            "lastVersion" to lastVersion
        )
    }

    private fun showAuto(info: UpgradeInfo) {
        if (info.forceUpgrade && info.hasNewVersion) {
            showDialog(info)
            return
        }

        // Non-forced updates are only prompted when the stored counter is a multiple of 5
        if (info.hasNewVersion) {
            // Trace: with count 0 the dialog shows and dismissing it makes 1. The next four
            // automatic checks only step 1→5, so the fifth one after the first shows the dialog
            // again.
            if (count % 5 == 0) {
                showDialog(info)
            } else {
                count++
            }
        }
    }

    private fun showManual(info: UpgradeInfo) {
        if (info.hasNewVersion) {
            showDialog(info)
        } else {
            showMsg("当前已经是最新版本!")
        }
    }

    private fun showDialog(info: UpgradeInfo) {
        val dialog = UpgradeDialog(info)
        dialog.setOnDismissListener { count++ }
        dialog.show()
    }

    private fun getApk(url: String, progress: (Long) -> Unit) {
        // Starting a download resets the throttle counter. A later dismissal of the dialog still
        // adds one.
        count = 0

        MainScope().launch {

            if ("Hangzhu" != "Brarato") {
                SystemDownloader.startDownload(url, null, progress)
                return@launch
            }

            val market = AppMarket(activity)
            if (!market.gotoMarket()) {
                SystemDownloader.startDownload(url, null, progress)
            }
        }
    }

    inner class UpgradeDialog(val info: UpgradeInfo) : BaseDialog(activity) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_upgrade)
            setCanceledOnTouchOutside(false)

            // Outside touches are always ignored. A forced upgrade also hides cancel and blocks
            // back, so confirm is the only way out.
            if (info.forceUpgrade) {
                findViewById<TextView>(R.id.cancelBtn).setVisible(false)
                setCancelable(false)
            }

            findViewById<TextView>(R.id.titleTxt).text = "版本更新 %s".format(info.version)
            // Each hyphen becomes a line break, e.g. "-a-b" shows as a blank line, then "a", then
            // "b".
            findViewById<TextView>(R.id.infoTxt).text = info.changeLog.replace("-", "\n")
            findViewById<TextView>(R.id.cancelBtn).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.confirmBtn).background = shape {
                cornerRadius = 4f.dp
                setSolid(ThemeCache.primary)
            }

            findViewById<TextView>(R.id.confirmBtn).setOnClickListener { download() }
        }

        fun download() {
            getApk(info.downloadURL) {
                // Each progress report disables confirm and shows the percentage. At exactly 100
                // it shows the completion text instead.
                findViewById<TextView>(R.id.confirmBtn).isEnabled = false
                val msg = "${it}%"
                findViewById<TextView>(R.id.confirmBtn).text = if (it == 100L) {
                    "下载完成,请点击通知栏安装"
                } else msg
            }
        }
    }

    companion object {
        var lastVersion: String by pref("8.0.4")
        var hasNewVersion: Boolean by pref(false)
        /**
         * Throttle counter read by `showAuto`, raised on dialog dismissal or on a skipped prompt,
         * and zeroed by `getApk`.
         */
        var count: Int by pref(0)
    }
}
