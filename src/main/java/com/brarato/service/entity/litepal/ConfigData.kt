package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * A platform configuration entry: [key] names the setting, [value] holds it.
 */
data class ConfigData(
    val key: String,
    val value: String
) : LitePalSupport() {

    companion object {
        private const val KEY_TAPP_BASE_URL = "tappBaseUrl"

        fun findByKey(key: String): ConfigData? {
            return LitePal.where("key = ?", key).findFirst(ConfigData::class.java)
        }

        /** The stored value, or [default] when the key was never saved. */
        fun getValue(key: String, default: String = ""): String = findByKey(key)?.value ?: default

        /** Base address of the H5 pages; empty until the settings are loaded. */
        fun getTappBaseUrl(): String = getValue(KEY_TAPP_BASE_URL)

        val tappBaseUrl: String
            @JvmName("tappBaseUrl") get() = getTappBaseUrl()
    }
}
