/*
 * Logs a change message under a fixed tag, then asynchronously clears all stored SettingHashData
 * rows.
 */
package com.brarato.common

import com.brarato.base.utils.LogUtil
import com.brarato.service.entity.litepal.SettingHashData
import org.litepal.LitePal

object SettingsRefreshLambda : (String, String) -> Unit {
    override fun invoke(key: String, message: String) {
        LogUtil.e("litePalChange", message)
        // The key goes unused, and the finished row count reaches SettingsRefreshCallback.
        LitePal.deleteAllAsync(SettingHashData::class.java).listen(
            SettingsRefreshCallback
        )
    }
}
