/*
 * Builds intents that open in-app scheme URIs, web pages in WebActivity and the app-store listing.
 * startScheme limits resolution to this app's own package. The URL helpers assemble query strings
 * and pass them to launchWeb, which sets the URL as the intent data.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.ui.activity.WebActivity

/**
 * 启动跳转 on self App
 *
 * @param uri 跳转的 uri
 * @param clearTask 是否清空任务栈
 */
fun Context.startScheme(uri: String, clearTask: Boolean = false) {
    Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(uri)
        setPackage(packageName)
        if (clearTask) {
            // CLEAR_TASK has effect only together with NEW_TASK, and NEW_TASK also lets a
            // non-activity context start the activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
    }.also { startActivity(it) }
}


fun Context.launchWeb(url: String) {
    startActivity(Intent(this, WebActivity::class.java).apply { data = Uri.parse(url) })
}

fun Context.previewHouse(isEntire: Boolean, houseId: Int, roomId: Int) {
    // The host comes from ConfigData.tappBaseUrl. For example, isEntire true with houseId 5
    // appends &bizType=1&id=5; otherwise bizType=2 with roomId is appended.
    var url = "${ConfigData.tappBaseUrl}/aster/house_detail?title=房源详情&readonly=1"
    url = if (isEntire) {
        "$url&bizType=1&id=$houseId"
    } else {
        "$url&bizType=2&id=$roomId"
    }
    launchWeb(url)
}

fun Context.checkPrivacy(flavor: String) {
    val url = "https://www.rental-app.example/wap/about/about-privacy?appName=$flavor&title=$flavor"
    launchWeb(url)
}

fun Context.aboutService(flavor: String) {
    val url = "https://www.rental-app.example/wap/about/about-service?appName=$flavor&title=$flavor"
    launchWeb(url)
}


/**
 * 跳转应用市场
 */
fun Context.market() {
    startActivity(Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("market://details?id=com.brarato.hangzhu1")
    })
}
