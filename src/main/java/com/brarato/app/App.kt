package com.brarato.app

import android.content.Context
import com.brarato.base.context.AppProvider

/** The application context for code that runs outside any screen, such as preference delegates. */
object App {
    val context: Context
        get() = AppProvider.context
}
