// Stand-in for LitePal, written from the callers in this project: reified Kotlin shortcuts.
package org.litepal.extension

import org.litepal.LitePal

inline fun <reified T> LitePal.findAll(): MutableList<T> = findAll(T::class.java)

inline fun <reified T> LitePal.deleteAll(vararg conditions: String?): Int = deleteAll(T::class.java, *conditions)
