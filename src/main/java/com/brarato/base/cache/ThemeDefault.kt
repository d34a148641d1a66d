package com.brarato.base.cache

import org.json.JSONObject

/** The theme template used until the backend sends one: the app's primary colour. */
internal fun themeDefaultJson(): String =
    JSONObject().put("themeBgColor", ThemeCache.getHexThemeColor()).toString()
