// Stand-in for the g_faraday plug-in's FaradayActivity. No Flutter view: it shows the splash view,
// if any, as its content, holds the route name and arguments from its intent, and passes activity
// results to the listeners added through ResultProvider.
package com.brarato.flutter.g_faraday

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.android.SplashScreen
import java.io.Serializable

interface ResultProvider {
    fun addResultListener(listener: (requestCode: Int, resultCode: Int, data: Intent) -> Unit)
}

open class FaradayActivity : FragmentActivity(), ResultProvider {
    private val resultListeners = ArrayList<(Int, Int, Intent) -> Unit>()

    val routeName: String? get() = intent?.getStringExtra(EXTRA_ROUTE)
    val arguments: Serializable? get() = intent?.getSerializableExtra(EXTRA_ARGS)

    open fun provideSplashScreen(): SplashScreen? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provideSplashScreen()?.let { splash ->
            splash.createSplashView(this, savedInstanceState)?.let { setContentView(it) }
            splash.transitionToFlutter { }
        }
    }

    override fun addResultListener(listener: (requestCode: Int, resultCode: Int, data: Intent) -> Unit) {
        resultListeners.add(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultListeners.toList().forEach { it(requestCode, resultCode, data ?: Intent()) }
    }

    /** Builds the intent opening routeName with arguments in activityClass. */
    class SingleEngineIntentBuilder(
        private val routeName: String,
        private val arguments: Serializable?,
        private val activityClass: Class<out FaradayActivity>,
        private val opaque: Boolean,
        private val backgroundColor: Int?
    ) {
        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra(EXTRA_ROUTE, routeName)
            .putExtra(EXTRA_ARGS, arguments)
            .putExtra(EXTRA_OPAQUE, opaque)
            .apply { backgroundColor?.let { putExtra(EXTRA_BACKGROUND, it) } }
    }

    companion object {
        const val EXTRA_ROUTE = "g_faraday.route"
        const val EXTRA_ARGS = "g_faraday.args"
        const val EXTRA_OPAQUE = "g_faraday.opaque"
        const val EXTRA_BACKGROUND = "g_faraday.backgroundColor"
    }
}
