/*
 * Supplies a property delegate factory. Each delegate opens its preference file lazily and reads
 * by taking the raw value from the full map and casting it. It writes by matching the value's
 * runtime type to the editor call, saved asynchronously with apply.
 */
package com.brarato

import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以属性名为键，读写"yxr_prefs"中的值；存储的值类型不符时返回默认值。
 */
inline fun <reified T> pref(defaultValue: T): ReadWriteProperty<Any?, T> =
    object : ReadWriteProperty<Any?, T> {
        // Each delegated property holds its own lazy handle, created on its first get or set.
        private val prefs by lazy { prefFile("yxr_prefs") }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return prefs.all[property.name] as? T ?: defaultValue
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val name = property.name
            when (value) {
                is String -> prefs.edit().putString(name, value).apply()
                is Boolean -> prefs.edit().putBoolean(name, value).apply()
                is Int -> prefs.edit().putInt(name, value).apply()
                is Float -> prefs.edit().putFloat(name, value).apply()
                is Long -> prefs.edit().putLong(name, value).apply()
                else -> throw Exception("Unsupported Type")
            }
        }
    }
