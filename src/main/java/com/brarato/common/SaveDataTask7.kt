/*
 * Empties a LitePal table, then refills it from the list a supplied task returns.
 */
package com.brarato.common

import org.litepal.LitePal

/**
 * 清空表后保存 task 返回的数据
 */
class SaveDataTask7(
    private val settings: Settings,
    private val modelClass: Class<*>,
    private val task: () -> List<Any>?
) {

    /**
     * Deletion runs first, so a null task result leaves the table empty.
     */
    fun invokeSuspend() {
        LitePal.deleteAll(modelClass)
        task()?.let { settings.saveSQL(it) }
    }
}
