/*
 * Looks up the device's city from an IP-location endpoint in a fire-and-forget coroutine and
 * stores it in Configs.city.
 */
package com.brarato.utils

import com.google.gson.Gson
import com.brarato.base.cache.Configs
import com.brarato.base.net.Net
import com.brarato.ext.GsonType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LocationApi {

    fun getLocation(url: String = "${Net.BASE_URL}location/ip") {
        // The empty exception handler swallows every failure, network or JSON, so Configs.city
        // keeps its previous value.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val response = Net.requestGet(url)
            val json = response.string()
            val body: Map<String, String> = Gson().fromJson(json, GsonType(Map::class.java, String::class.java, String::class.java))
            val statusOk = body["status"] == "1"
            val city = body["city"]
            if (statusOk) {
                // store the city name without its "市" suffix
                Configs.city = city?.replace("市", "") ?: ""
            }
        }
    }
}
