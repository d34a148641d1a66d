/*
 * Completion listener for async LitePal deletes; it ignores the affected row count.
 */
package com.brarato.common

import org.litepal.crud.callback.UpdateOrDeleteCallback

object SettingsRefreshCallback : UpdateOrDeleteCallback {
    override fun onFinish(rowsAffected: Int) {
    }
}
