/*
 * Context and Activity extensions that open Flutter pages in a container activity backed by a
 * single shared engine. newContainer builds the intent that the other helpers start from.
 * openFlutterForResult starts that intent through a result callback and hands back the
 * Serializable that FlutterNavigator.pop stores under KEY_ARGS, after checking its type.
 * popToHomePage opens the main tab page in MainActivity as a fresh task.
 */
package faraday

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.brarato.MainActivity
import com.brarato.ext.startForResult
import com.brarato.flutter.g_faraday.FaradayActivity

import faraday.activity.FlutterContainerActivity
import faraday.bridge.FlutterRoute

import java.io.Serializable

fun Context.newContainer(routeName: String, args: Serializable?, opaque: Boolean = true): Intent {
    return FaradayActivity
        .SingleEngineIntentBuilder(routeName, args, FlutterContainerActivity::class.java, opaque, null)
        .build(this)
}

fun Context.openFlutter(route: FlutterRoute, opaque: Boolean = true) {
    startActivity(this.newContainer(route.routeName, route.routeArguments, opaque))
}

inline fun <reified T : Serializable> Context.openFlutterForResult(route: FlutterRoute, opaque: Boolean = true, noinline callback: (T) -> Unit) {
    val intent = this.newContainer(route.routeName, route.routeArguments, opaque)
    // The intent is built before this check, but a context that is not a FragmentActivity throws
    // IllegalArgumentException before anything starts.
    require(this is FragmentActivity) { "FlutterNavigator#openFlutterForResult: Context must be FragmentActivity" }

    // The Flutter page returns its result as a Serializable extra under KEY_ARGS
    startForResult(intent) { code, data ->
        if (code == Activity.RESULT_OK) {
            // A code other than RESULT_OK does nothing; an OK code with no extra throws, and an
            // extra of the wrong type fails the require below.
            data?.getSerializableExtra(FlutterNavigator.KEY_ARGS)?.let {
                require(it is T) { "extra data from flutter is not the right type: ${T::class.simpleName}" }
                callback.invoke(it)
            } ?: throw IllegalArgumentException("extra data from flutter is null")
        }
    }
}

fun Activity.popToHomePage() {
    val homepage = FlutterRoute.MainTabPage
    val intent = FaradayActivity
        .SingleEngineIntentBuilder(homepage.routeName, homepage.routeArguments, MainActivity::class.java, false, null)
        .build(this).apply {
            // CLEAR_TASK together with NEW_TASK removes every activity in the task before the home
            // page starts, so Back cannot return to the old pages.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("isNewIntent", true)
        }
    this.startActivity(intent)
}
