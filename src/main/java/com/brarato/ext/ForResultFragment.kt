/*
 * Turns the fragment's request-code callbacks into lambdas. Each call takes a fresh code from a
 * shared counter and keeps its listener in a map under that code. The matching callback removes
 * the listener and calls it, so each listener runs at most once.
 */
package com.brarato.ext

import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * The headless fragment behind startForResult and requestPermission: it starts the request and
 * hands its answer to the listener registered under the request code.
 */
class ForResultFragment : Fragment() {
    private val results = HashMap<Int, (Int, Intent?) -> Unit>()
    private val permissions = HashMap<Int, (Boolean) -> Unit>()
    /**
     * One counter serves both maps, so an activity result and a permission answer never share a
     * code.
     */
    private var nextCode = 1

    @Suppress("DEPRECATION")
    fun startForResult(intent: Intent, listener: (code: Int, data: Intent?) -> Unit) {
        val code = nextCode++
        results[code] = listener
        startActivityForResult(intent, code)
    }

    @Suppress("DEPRECATION")
    fun getPermissions(vararg permissions: String, listener: (Boolean) -> Unit) {
        // Already granted: the listener gets true at once and no request is made.
        if (requireContext().hasGrant(*permissions)) return listener(true)
        val code = nextCode++
        this.permissions[code] = listener
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A code with no listener, such as one already answered, is ignored.
        results.remove(requestCode)?.invoke(resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when the request is interrupted, counts as denied.
        this.permissions.remove(requestCode)
            ?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
