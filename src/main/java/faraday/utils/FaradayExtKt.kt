/*
 * Opens an activity for a result from the current activity and passes the returned Intent to a
 * callback, matching replies through request codes drawn from the shared nextCode counter; pop is
 * the replying side, which sets RESULT_OK with the given extras.
 */
package faraday.utils

import android.app.Activity
import android.content.Intent

import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.ResultProvider

import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

fun Faraday.push(intent: Intent, callback: (Intent) -> Unit) {
    val activity = Faraday.getCurrentActivity()
    if (activity is ResultProvider) {
        // Each push takes a fresh code, so this listener ignores results meant for other requests;
        // non-OK results never reach the callback.
        val requestCode = nextCode.incrementAndGet()
        activity.addResultListener { code, resultCode, data ->
            if (requestCode == code) {
                if (resultCode == Activity.RESULT_OK) {
                    callback(data)
                }
            }
        }
        activity.startActivityForResult(intent, requestCode)
    }
}

inline fun <reified T> Faraday.push(noinline callback: (Intent) -> Unit) {
    // Without a current activity nothing is started.
    Faraday.getCurrentActivity()?.let {
        push(Intent(it, T::class.java), callback)
    }
}

fun Activity.pop(vararg args: Pair<String, Serializable>) {
    val intent = Intent().apply {
        args.forEach { (key, value) ->
            putExtra(key, value)
        }
    }
    setResult(Activity.RESULT_OK, intent)
}

val nextCode = AtomicInteger()
