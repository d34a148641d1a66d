package faraday

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.brarato.base.context.AppProvider
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.flutter.g_faraday.FaradayNavigator
import com.brarato.flutter.g_faraday.Options

import java.io.Serializable

class FlutterNavigator : FaradayNavigator {

    companion object {
        const val KEY_ARGS = "_args"
    }

    /**
     * Returns null when Faraday has no current activity.
     */
    override fun create(name: String, arguments: Serializable?, options: Options): Intent? {

        Faraday.getCurrentActivity()?.let {

            return if (options.isFlutterRoute) {
                val routeName = if (name.startsWith("yxr2b://ff/"))
                    name.replaceFirst("yxr2b://ff/", "")
                else
                    name

                it.newContainer(routeName, arguments)
            } else {
                Intent(Intent.ACTION_VIEW).apply {
                    data = assembleUri(name)
                    putExtra(KEY_ARGS, arguments)
                    `package` = AppProvider.context.packageName
                }
            }
        }

        return null
    }

    private fun assembleUri(route: String): Uri {
        val schema = "yxr2b://native/"
        return if (route.startsWith(schema)) Uri.parse(route) else Uri.parse("$schema$route")
    }

    override fun pop(result: Serializable?) {
        Faraday.getCurrentActivity()?.let {

            // A null result skips setResult, so the caller receives the default cancelled code
            // with no data.
            result?.let { res ->
                Intent().run {
                    putExtra(KEY_ARGS, res)
                    it.setResult(Activity.RESULT_OK, this)
                }
            }

            it.finish()
        }
    }

    override fun enableSwipeBack(enable: Boolean) {
    }
}
