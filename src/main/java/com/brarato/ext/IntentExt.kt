/*
 * Moves launch arguments into and out of an Intent. fillArgs writes each key-value pair with the
 * putExtra overload that matches its runtime type, and push builds an explicit Intent for activity
 * class T, fills it and starts it. getExtra reads a value back by searching the extras, then a map
 * under "_args", then the data URI query. The typed getters wrap getExtra and return a default
 * when the value is missing or has another type.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T> Intent.getExtra(key: String): T? {
    // A key that is present with a null value also falls through to the fallback lookup.
    val result = extras?.get(key) ?: let {
        val args = extras?.get("_args")
        if (args is Map<*, *>) {
            args[key]
        } else if (args != null) {
            // Throws when "_args" exists but is not a Map; for example, a String stored under
            // "_args" aborts the read.
            throw Exception("flutter 传值必须是map")
        } else {
            // Query parameters are always Strings, so only a String-typed read receives them, and
            // getInt returns its default here.
            data?.getQueryParameter(key)
        }
    }
    // Safe cast: a Long stored under the key and read as Int gives null instead of throwing.
    return result as? T
}

fun Intent.fillArgs(params: Array<out Pair<String, Any?>>): Intent {
    params.forEach { (key, value) ->
        when (value) {
            // The cast selects the Serializable overload, because a bare null would match several
            // putExtra overloads.
            null -> this.putExtra(key, null as Serializable?)
            is Int -> this.putExtra(key, value)
            is Long -> this.putExtra(key, value)
            is CharSequence -> this.putExtra(key, value)
            is String -> this.putExtra(key, value)
            is Float -> this.putExtra(key, value)
            is Double -> this.putExtra(key, value)
            is Char -> this.putExtra(key, value)
            is Short -> this.putExtra(key, value)
            is Boolean -> this.putExtra(key, value)
            is Serializable -> this.putExtra(key, value)
            is Bundle -> this.putExtra(key, value)
            is Parcelable -> this.putExtra(key, value)
            is Array<*> -> when {
                value.isArrayOf<CharSequence>() -> this.putExtra(key, value)
                value.isArrayOf<String>() -> this.putExtra(key, value)
                value.isArrayOf<Parcelable>() -> this.putExtra(key, value)
                else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
            }
            is IntArray -> this.putExtra(key, value)
            is LongArray -> this.putExtra(key, value)
            is FloatArray -> this.putExtra(key, value)
            is DoubleArray -> this.putExtra(key, value)
            is CharArray -> this.putExtra(key, value)
            is ShortArray -> this.putExtra(key, value)
            is BooleanArray -> this.putExtra(key, value)
            else -> throw Exception("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    return this
}

inline fun <reified T : Any> Context.push(vararg args: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    intent.fillArgs(args)
    startActivity(intent)
}

fun Intent.getInt(key: String, defaultValue: Int = 0): Int {
    val result = getExtra<Int>(key) ?: defaultValue
    return result
}

fun Intent.getString(key: String, defaultValue: String = ""): String {
    val result = getExtra<String>(key) ?: defaultValue
    return result
}

fun Intent.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    val result = getExtra<Boolean>(key) ?: defaultValue
    return result
}

fun Intent.getDouble(key: String, defaultValue: Double = 0.0): Double {
    val result = getExtra<Double>(key) ?: defaultValue
    return result
}

fun Intent.getFloat(key: String, defaultValue: Float = 0F): Float {
    val result = getExtra<Float>(key) ?: defaultValue
    return result
}

fun Intent.getLong(key: String, defaultValue: Long = 0): Long {
    val result = getExtra<Long>(key) ?: defaultValue
    return result
}
