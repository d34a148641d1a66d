/*
 * Caches the theme template JSON and its background colour in a private SharedPreferences file
 * named theme. attach must run before any other member, because it sets both the preferences and
 * the weak context reference. The lazy defaults and getHexThemeColor dereference that reference
 * with !!. Writing themeData saves the raw JSON first and then parses its themeBgColor field into
 * primary. A string that is not valid JSON, or that lacks a parsable colour, therefore throws
 * after the JSON is already stored.
 */
package com.brarato.base.cache

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.brarato.base.R
import com.brarato.base.utils.clearPref

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * 主题信息缓存
 */
object ThemeCache {
    lateinit var contextRef: WeakReference<Context>
    private const val prefName = "theme"



    private lateinit var sharedPreferences: SharedPreferences
    //默认主题颜色
    private val defPrimary by lazy { ContextCompat.getColor(contextRef.get()!!, R.color.primary) }
    //默认主题数据
    private val defTheme: String by lazy { themeDefaultJson() }

    /**
     * Renames the getter for Java to primaryColor so its JVM signature does not clash with the
     * explicit getPrimary function.
     */
    @get:JvmName("primaryColor")
    var primary: Int
        get() {
            // Until themeData has been set, this returns the R.color.primary resource value.
            return sharedPreferences.getInt("THEME_BG_COLOR", defPrimary)
        }
        private set(value) {
            sharedPreferences.edit().putInt("THEME_BG_COLOR", value).apply()
        }

    fun getPrimary(): Int = primary

    fun attach(context: Context) {
        contextRef=WeakReference(context)
        sharedPreferences=context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    //以字符串形式缓存主题模版json信息
    private var themeJson: String
        get() {
            return sharedPreferences.getString("THEME_DATA", defTheme) ?: defTheme
        }
        set(value) {
            sharedPreferences.edit().putString("THEME_DATA", value).apply()
        }

    var themeData: String
        get() {
            return themeJson
        }
        set(value) {
            themeJson = value
            //保存主题模版中的颜色信息
            primary = Color.parseColor(JSONObject(value).optString("themeBgColor"))
        }

    val defaultThemeData get() = defTheme

    /**
     * Reads the resource colour, not the cached primary, and pads each channel to two hex digits.
     * For example, alpha 255, red 10, green 0 and blue 128 give #ff0a0080.
     */
    internal fun getHexThemeColor(): String {
        return ContextCompat.getColor(contextRef.get()!!, R.color.primary).let {
            ("#" + completedLength((Integer.toHexString(Color.alpha(it))))
                    + completedLength((Integer.toHexString(Color.red(it))))
                    + completedLength((Integer.toHexString(Color.green(it))))
                    + completedLength((Integer.toHexString(Color.blue(it)))))
        }
    }

    private fun completedLength(colorStr: String): String {
        return if (colorStr.length == 1) "0$colorStr" else colorStr
    }

     fun clear() {
        clearPref(prefName)
    }
}
