/*
 * Stores a token and a status flag in the "UserTempCache" preferences file, opened lazily on first
 * use, so AppProvider.context must be set by then; writes use apply and reach disk asynchronously.
 */
package com.brarato.base.cache

import com.brarato.base.utils.prefFile

private val prefs by lazy { prefFile("UserTempCache") }

/**
 * 注册审核中的临时用户信息：审核通过前的token与审核状态
 */
object UserTempCache {
    val token: String get() = prefs.getString("KEY_TOKEN", "") ?: ""

    fun saveToken(token: String?) {
        // A null token leaves any stored token unchanged.
        if (token != null) prefs.edit().putString("KEY_TOKEN", token).apply()
    }

    fun clearToken() {
        prefs.edit().remove("KEY_TOKEN").apply()
    }

    /** -1 when unknown, 0 while the registration is under review, 1 once it has been reviewed. */
    val activityFlag: Int get() = prefs.getInt("activityFlag", -1)

    fun saveActivityFlag(flag: Int) {
        prefs.edit().putInt("activityFlag", flag).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
