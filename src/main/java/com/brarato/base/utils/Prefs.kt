package com.brarato.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider

/** The app's SharedPreferences file of that name. */
fun prefFile(name: String): SharedPreferences =
    AppProvider.context.getSharedPreferences(name, Context.MODE_PRIVATE)

/** Removes every entry of that preferences file. */
fun clearPref(name: String) {
    prefFile(name).edit().clear().apply()
}
