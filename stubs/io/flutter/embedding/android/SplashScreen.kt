// Stand-in for the Flutter embedding's SplashScreen: the view a FaradayActivity shows while
// "Flutter" starts, and the hand-over to it.
package io.flutter.embedding.android

import android.content.Context
import android.os.Bundle
import android.view.View

interface SplashScreen {
    fun createSplashView(context: Context, savedInstanceState: Bundle?): View?
    fun transitionToFlutter(onTransitionComplete: Runnable)
    fun saveSplashScreenState(): Bundle? = null
}
