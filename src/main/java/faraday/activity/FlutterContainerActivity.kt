package faraday.activity

import androidx.fragment.app.FragmentActivity
import com.brarato.ext.requestPermission as requestPermissionOf
import com.brarato.flutter.g_faraday.FaradayActivity

/** The native container in which the app's Flutter pages open; routes come in its intent. */
open class FlutterContainerActivity : FaradayActivity() {
    /** Asks for [permissions] on behalf of the Flutter page; [callback] tells whether all were granted. */
    fun requestPermission(vararg permissions: String, callback: (Boolean) -> Unit) =
        (this as FragmentActivity).requestPermissionOf(*permissions, listener = callback)
}
