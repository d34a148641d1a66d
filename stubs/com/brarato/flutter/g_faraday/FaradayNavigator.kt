// Stand-in for the g_faraday plug-in's navigation types: the navigator the app gives Faraday, and
// the options of a route.
package com.brarato.flutter.g_faraday

import android.content.Intent
import java.io.Serializable

interface FaradayNavigator {
    fun create(name: String, arguments: Serializable?, options: Options): Intent?
    fun pop(result: Serializable?)
    fun enableSwipeBack(enable: Boolean)
}

class Options(val isFlutterRoute: Boolean)
