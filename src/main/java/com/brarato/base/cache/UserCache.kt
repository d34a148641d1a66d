/*
 * Stores the user's token, ids, flags and profile strings in a private SharedPreferences file
 * named UserCache, which is opened lazily through AppProvider.context. Reads fall back to empty
 * strings, zero or false, and writes use apply(). clear wipes every key in this file, while
 * clearToken removes only the token.
 */
package com.brarato.base.cache

import android.content.Context

import com.brarato.base.context.AppProvider

private val prefs by lazy {
    AppProvider.context.getSharedPreferences(
        "UserCache",
        Context.MODE_PRIVATE
    )
}

/**
 * 用户信息缓存
 */
object UserCache {
    fun saveToken(token: String?) {
        // A null token is ignored and leaves any saved token in place; clearToken is the way to
        // remove it.
        if (token != null)
            prefs.edit().putString("KEY_TOKEN", token).apply()
    }

    fun getToken(): String = prefs.getString("KEY_TOKEN", "") ?: ""

    fun clearToken() {
        prefs.edit().remove("KEY_TOKEN").apply()
    }

    var isDemo: Boolean
        get() = prefs.getBoolean("IS_DEMO", false)
        set(value) {
            prefs.edit().putBoolean("IS_DEMO", value).apply()
        }

    var userId: Int //用户ID
        get() = prefs.getInt("userId", 0)
        set(value) {
            prefs.edit().putInt("userId", value).apply()
        }

    var companyId: Int //公司ID
        get() = prefs.getInt("companyId", 0)
        set(value) {
            prefs.edit().putInt("companyId", value).apply()
        }

    var employeeId: Int //员工ID
        get() = prefs.getInt("employeeId", 0)
        set(value) {
            prefs.edit().putInt("employeeId", value).apply()
        }

    fun setSuperFlag(flag: Int) {
        prefs.edit().putInt("superFlag", flag).apply()
    }

    /**
     * Only a stored flag of exactly 1 counts, so any other value, or no value, gives false.
     */
    fun isSuperMaster(): Boolean = prefs.getInt("superFlag", 0) == 1


    /**
     * Declared nullable, but the getter returns an empty string when nothing is stored; assigning
     * null removes the key, as putString does with null.
     */
    var photo: String?
        get() = prefs.getString("photoAvatar", "")!!
        set(value) {
            prefs.edit().putString("photoAvatar", value).apply()
        }


    var userName: String?
        get() = prefs.getString("userName", "")!!
        set(value) {
            prefs.edit().putString("userName", value).apply()
        }

    var userPhone: String?
        get() = prefs.getString("userPhone", "")!!
        set(value) {
            prefs.edit().putString("userPhone", value).apply()
        }


    fun clear() {
        prefs.edit().clear().apply()
    }

}
