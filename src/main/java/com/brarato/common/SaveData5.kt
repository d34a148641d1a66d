package com.brarato.common

import org.litepal.LitePal

class SaveData5(private val settings: Settings, private val modelClass: Class<*>, private val task: () -> List<*>?) {
    // scope is the coroutine receiver and is not used
    suspend operator fun invoke(scope: Any?) {
        LitePal.deleteAll(modelClass)
        // A null task result skips saving; rows deleted above stay deleted.
        task()?.apply {
            settings.saveSQL(this)
        }
    }
}
