/*
 * Keeps app-wide settings in a private SharedPreferences file named Config, which is opened lazily
 * through AppProvider.context on first access. Each member reads with a fallback default and
 * writes with apply(), so writes are asynchronous. The non-null String getters return their
 * default rather than null. Setting city also overwrites the house, room and building cities, and
 * each of those can later be changed on its own.
 */
package com.brarato.base.cache

import android.content.Context

import com.brarato.base.context.AppProvider

private val prefs by lazy {
    AppProvider.context.getSharedPreferences(
        "Config",
        Context.MODE_PRIVATE
    )
}

object Configs {
    /**
     * Stores false, so isFirstEnter returns true only until this is first called.
     */
    fun setFirstEnter() {
        prefs.edit().putBoolean("FirstEnter", false).apply()
    }

    fun isFirstEnter(): Boolean = prefs.getBoolean("FirstEnter", true)

    fun isFirstInstall(): Boolean {
        val packageInfo =
            AppProvider.context.packageManager.getPackageInfo(AppProvider.context.packageName, 0)
        // Equal timestamps mean the package has not been updated since it was installed; the
        // package info is fetched again on each call.
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }

    var city: String
        get() = prefs.getString("city", "上海")!!
        set(value) {
            prefs.edit().putString("city", value).apply()
            // Resets the three per-section cities to the new value; setting one of them later
            // leaves city unchanged.
            cityHouse = value
            cityRoom = value
            cityBuilding = value
        }

    var cityHouse: String
        get() = prefs.getString("city_house", "上海")!!
        set(value) {
            prefs.edit().putString("city_house", value).apply()
        }

    var cityRoom: String
        get() = prefs.getString("city_room", "上海")!!
        set(value) {
            prefs.edit().putString("city_room", value).apply()
        }

    var cityBuilding: String
        get() = prefs.getString("city_building", "上海")!!
        set(value) {
            prefs.edit().putString("city_building", value).apply()
        }

    var version: String
        get() = prefs.getString("Version", "")!!
        set(value) {
            prefs.edit().putString("Version", value).apply()
        }

    var versionCode: Int
        get() = prefs.getInt("VersionCode", 0)
        set(value) {
            prefs.edit().putInt("VersionCode", value).apply()
        }


    var userAgent: String
        get() = prefs.getString("UserAgent", "")!!
        set(value) {
            prefs.edit().putString("UserAgent", value).apply()
        }

    fun saveHost(host: String) {
        prefs.edit().putString("HOST", host).apply()
    }

    fun getHost(): String {
        // Falls back to the built-in address until saveHost has been called.
        return prefs.getString("HOST", null) ?: "http://www-dev.example/api/v1/"
    }


    var houseLayoutManager: Boolean
        get() = prefs.getBoolean("LinearLayout", false)
        set(value) {
            prefs.edit().putBoolean("LinearLayout", value).apply()
        }

}
