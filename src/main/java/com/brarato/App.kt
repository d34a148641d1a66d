/*
 * Sets up process-wide services before any activity runs. attachBaseContext installs multidex and
 * then tries to stop the finalizer watchdog. onCreate then attaches the user and theme caches,
 * starts the shared Flutter engine, and registers lifecycle tracking. It goes on to set up the
 * WebView directory, database, crash reporting, RxJava error hook, push, OCR credentials, fragment
 * navigation and Sentry, in that order. The private helpers each run once from one of these two
 * callbacks and keep no state.
 */
package com.brarato

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.multidex.MultiDex
import cn.jpush.android.api.JPushInterface
import com.ocr.aliocrlibrary.http.OcrApi
import com.brarato.base.cache.ThemeCache
import com.brarato.base.context.LifeCycle
import com.brarato.common.BuglyRegister
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import faraday.FlutterNavigator
import faraday.bridge.CommonHandler
import faraday.bridge.FaradayNet
import faraday.bridge.MediaChannel
import io.reactivex.plugins.RxJavaPlugins
import io.sentry.Sentry
import me.yokeyword.fragmentation.Fragmentation
import org.litepal.LitePal

class App : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed right after super so classes in secondary dex files can be loaded
        // by everything that runs later.
        MultiDex.install(this)
        fixTimeoutExceptions()

    }

    /**
     * 通过反射停止FinalizerWatchdogDaemon，避免finalize执行超时时抛出TimeoutException。
     */
    private fun fixTimeoutExceptions() {
        try {
            val clazz = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            // stop is declared on the parent daemon class, so it is looked up there while INSTANCE
            // is read from the subclass.
            val superClass = clazz.superclass!!
            val stop = superClass.getDeclaredMethod("stop")
            stop.isAccessible = true

            val field = clazz.getDeclaredField("INSTANCE")
            field.isAccessible = true
            // Reading the static INSTANCE with a null receiver yields the running watchdog object
            // that stop is invoked on.
            stop.invoke(field[null])
        } catch (t: Throwable) {
            // Any failure, such as the class or member being absent on this runtime, is only
            // printed so startup carries on.
            t.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()
        UserManager.attach(this)
        ThemeCache.attach(this)
        initFaraday()
        registerActivityLifecycleCallbacks(LifeCycle)
        setWebViewDirSuffix()
        LitePal.initialize(this)
        BuglyRegister().init(this)
        setRxJavaErrorHandler()
        initJpush()
        OcrApi.getInstance().setKey("OCR_APP_KEY", "OCR_APP_SECRET")
        initFragmentation()
        Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.example/11")
    }

    private fun initFaraday() {
        Faraday.startFlutterEngine(this, FlutterNavigator(), FaradayNet(), CommonHandler())
        // The media channel binds to the engine's Dart executor, so it must follow
        // startFlutterEngine, which creates that engine.
        MediaChannel.register(Faraday.engine.dartExecutor)
    }

    /**
     * Errors RxJava cannot deliver to a subscriber are printed here instead of reaching the
     * default handler, which would crash the process.
     */
    private fun setRxJavaErrorHandler() = RxJavaPlugins.setErrorHandler { it.printStackTrace() }

    private fun initJpush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    private fun initFragmentation() =
        Fragmentation.builder()
            .stackViewMode(Fragmentation.NONE)
            .debug(false)
            .install()

    private fun setWebViewDirSuffix() {
        // getProcessName exists only from API 28, which is also where each process using WebView
        // needs its own data directory suffix.
        if (Build.VERSION.SDK_INT >= 28) {
            WebView.setDataDirectorySuffix(getProcessName())
        }
    }
}
