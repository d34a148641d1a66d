/*
 * Provides a Flutter container activity and a factory that builds an Intent opening a given route
 * in it. The Intent uses the single-engine builder with null arguments.
 */
package faraday.activity

import android.content.Context
import android.content.Intent
import com.brarato.flutter.g_faraday.FaradayActivity

class TransparentBackgroundFlutterActivity : FlutterContainerActivity() {

    companion object {

        /**
         * The target class is this activity, so the route renders in this container.
         */
        fun build(context: Context, route: String): Intent {
            return FaradayActivity.SingleEngineIntentBuilder(
                    route,
                    null,
                    TransparentBackgroundFlutterActivity::class.java,
                    false,
                    0
            )
                .build(context)
        }
    }
}
