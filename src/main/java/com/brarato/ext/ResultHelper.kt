/*
 * Starts activities for a result and requests runtime permissions through a ForResultFragment
 * attached to the host activity under the tag ResultHelper. getFragment finds or adds that
 * fragment, and every entry point for FragmentActivity or Fragment goes through it. The Fragment
 * variants do nothing when the fragment is detached. push builds an explicit intent for activity
 * T, require wraps requestPermission with a toast on denial, and hasGrant checks the current
 * grants without prompting.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brarato.base.utils.toast

/**
 *  Result Helper
 */

private const val TAG = "ResultHelper"

//////===============================================///////
///////==============  扩展-跳转并监听结果 =================///////
//////===============================================///////

inline fun <reified T> FragmentActivity.push(
    vararg param: Pair<String, Any>,
    noinline callback: (code: Int, data: Intent?) -> Unit
) {
    // T is reified, so its class can serve as the explicit target of the intent.
    val intent = Intent(this, T::class.java).fillArgs(param)
    startForResult(intent, callback)
}

inline fun <reified T> Fragment.push(
    vararg param: Pair<String, Any>,
    noinline callback: (code: Int, data: Intent?) -> Unit
) {
    val intent = Intent(this.requireContext(), T::class.java).fillArgs(param)
    startForResult(intent, callback)
}


//////===============================================///////
////////=========== 请求回调 ===========///////
//////===============================================///////

fun FragmentActivity.startForResult(
    intent: Intent,
    listener: (code: Int, data: Intent?) -> Unit
) {
    getFragment(this).startForResult(intent, listener)
}

/** The same as [activity].startForResult(intent, listener). */
@JvmName("startForResultIn")
fun startForResult(activity: FragmentActivity, intent: Intent, listener: (code: Int, data: Intent?) -> Unit) =
    activity.startForResult(intent, listener)

fun Fragment.startForResult(
    intent: Intent,
    listener: (code: Int, data: Intent?) -> Unit
) {
    // activity is null when the fragment is detached, so the request is dropped and the listener
    // is never called.
    activity?.let { activity ->
        getFragment(activity)?.startForResult(intent, listener)
    }
}


//////===============================================///////
////////=============== 权限申请 ===========///////
//////===============================================///////

fun FragmentActivity.requestPermission(
    vararg permissions: String,
    listener: (result: Boolean) -> Unit
) {
    getFragment(this).getPermissions(*permissions) { listener(it) }
}

fun Fragment.requestPermission(
    vararg permissions: String,
    listener: (result: Boolean) -> Unit
) {
    activity?.let { activity ->
        getFragment(activity)?.getPermissions(*permissions) { listener(it) }
    }
}

fun FragmentActivity.require(
    permissions: Array<out String>,
    errorMessage: String,
    callback: () -> Unit
) {
    // callback runs only when the request reports true; otherwise errorMessage is shown as a
    // toast.
    requestPermission(*permissions) { aBoolean ->
        if (aBoolean) {
            callback()
        } else {
            toast(errorMessage)
        }
    }
}

/**
 * Reuses the fragment found by TAG, so repeated calls share one instance per activity.
 */
private fun getFragment(activity: FragmentActivity): ForResultFragment {
    return (activity.supportFragmentManager.findFragmentByTag(TAG)
            ?: ForResultFragment().also {
                activity.supportFragmentManager.beginTransaction().add(it, TAG)
                    .commitAllowingStateLoss()
                // Forces the add to finish synchronously, so the new fragment is attached before
                // the caller uses it. commitAllowingStateLoss lets the add go ahead even after
                // state has been saved.
                activity.supportFragmentManager.executePendingTransactions()
            }) as ForResultFragment
}

fun Context.hasGrant(vararg permissions: String): Boolean {
    // Returns true only when no permission is denied. With zero permissions the list is empty, so
    // the result is true.
    return permissions.map {
        ActivityCompat.checkSelfPermission(this, it)
    }.contains(PackageManager.PERMISSION_DENIED).not()
}
