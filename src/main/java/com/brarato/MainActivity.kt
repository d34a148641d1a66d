/*
 * Hosts the Flutter main tab page. open launches it as the root of a fresh task on a single shared
 * engine. onCreate locks portrait, checks for updates and prompts about disabled notifications,
 * using noticeCount persisted through pref. The splash object supplies the view shown until
 * Flutter draws, picking a loading layout when the intent carries isNewIntent. It fades that view
 * out through onComplete, which turns an animator end or cancel into one completion call.
 */
package com.brarato

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import com.brarato.ext.getBoolean
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.ui.widget.dialog.NoticeSettingDialog
import com.brarato.utils.VersionChecker
import faraday.activity.FlutterContainerActivity
import faraday.bridge.FlutterRoute
import io.flutter.embedding.android.SplashScreen

class MainActivity : FlutterContainerActivity() {
    /**
     * Counts launches in a row with notifications disabled; stored under the key noticeCount,
     * starting at 0.
     */
    private var noticeCount by pref(0)

    companion object {
        fun open(context: Context) {
            FaradayActivity.SingleEngineIntentBuilder(
                FlutterRoute.MainTabPage.routeName,
                FlutterRoute.MainTabPage.routeArguments, MainActivity::class.java, true, null
            ).build(context)
                .apply {
                    // CLEAR_TASK only takes effect together with NEW_TASK; the pair drops existing
                    // activities so the main page becomes the task's only screen, and NEW_TASK
                    // also allows a non-activity context.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    context.startActivity(this)
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        VersionChecker(this).checkUpdate()
        checkNotifySetting()
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun checkNotifySetting() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Enabling notifications resets the counter, so a later disable prompts again on its
            // first launch.
            noticeCount = 0
        } else {
            val count = noticeCount + 1
            // Prompts on the 1st, 6th, 11th disabled launch: from a stored 0, count is 1 and 1 % 5
            // == 1 shows the dialog, while counts 2 to 5 stay silent.
            if (count % 5 == 1) {
                NoticeSettingDialog(context = this).show()
            }
            noticeCount = count
        }
    }

    //用于替换闪屏页
    override fun provideSplashScreen(): SplashScreen? = splashScreen

    private val splashScreen = object : SplashScreen {
        private var splashView: View? = null

        override fun createSplashView(context: Context, savedInstanceState: Bundle?): View? {
            splashView =
                LayoutInflater.from(context).inflate(R.layout.activity_splash_layout, null)
            // The splash layout is inflated first and then replaced, so a new intent always ends
            // up with the loading layout.
            if (intent.getBoolean("isNewIntent")) {//新Intent启动时改为显示加载页
                splashView =
                    LayoutInflater.from(context).inflate(R.layout.activity_loading, null)
            }
            return splashView
        }

        override fun transitionToFlutter(onTransitionComplete: Runnable) {
            // With no splash view there is nothing to fade, so Flutter is shown at once.
            if (splashView == null) {
                onTransitionComplete.run()
                return
            }

            // The 500 ms fade starts on its own; since onComplete returns Unit, the elvis branch
            // only runs if splashView has turned null after the check above.
            splashView
                ?.animate()
                ?.alpha(0.0f)
                ?.setDuration(500)
                ?.onComplete { onTransitionComplete.run() }
                ?: onTransitionComplete.run()
        }

        // Returning null saves no splash state, so each creation starts fresh.
        override fun saveSplashScreenState(): Bundle? {
            return null
        }
    }

    /**
     * setListener replaces any listener already on this animator, so this must be the only
     * listener set on the chain.
     */
    private fun ViewPropertyAnimator.onComplete(function: () -> Unit) {
        setListener(object : Animator.AnimatorListener {
            private var done = false

            // A cancel is followed by an end; whichever comes first completes, and only once.
            private fun complete() {
                if (done) return
                done = true
                function()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                complete()
            }

            override fun onAnimationCancel(animation: Animator) {
                complete()
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }
}
