/*
 * Stores one boolean flag in a private preferences file that is opened lazily on first use.
 */
package com.brarato.cache

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider

/**
 * 少数几个非用户相关的数据，放到这里
 */
object GuideCache {
    /**
     * AppProvider.context must be ready before the first access to this object.
     */
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences("yuxiao_guide", Context.MODE_PRIVATE)
    }

    fun setEstateFirst(estateFirst: Boolean) {
        prefs.edit().putBoolean("IS_ESTATE_FIRST", estateFirst).apply()
    }

    /**
     * Reads true when unset, so it reads true again after clear().
     */
    val isEstateFirst: Boolean
        get() = prefs.getBoolean("IS_ESTATE_FIRST", true)

    fun clear() {
        prefs.edit().clear().apply()
    }
}
