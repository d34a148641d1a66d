/*
 * Gates actions on app-level permissions kept by UserManager, and opens the phone dialer. Every
 * hasPermission overload that takes an action ends in the Boolean and String variant. String
 * resource ids are resolved through AppProvider.context, and permission names are checked with
 * UserManager. The action then runs, or showError displays the message. The Fragment dialer
 * variant hands off to its host activity.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brarato.R
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError
import com.brarato.common.UserManager

/**
 * 是否具备该权限
 */
fun Any.hasPermission(string: String): Boolean {
    return UserManager.hasPermission(string)
}

/**
 * 具备权限时执行 method，否则提示 error
 */
fun Any.hasPermission(permission: String, @StringRes error: Int, method: () -> Unit) {
    hasPermission(permission, error = AppProvider.context.getString(error), method)
}

fun Any.hasPermission(permission: String, error: String, method: () -> Unit) {
    hasPermission(isExist = hasPermission(permission), error = error, method)
}

fun Any.hasPermission(isExist: Boolean, @StringRes error: Int, method: () -> Unit) {
    hasPermission(isExist, error = AppProvider.context.getString(error), method)
}

/**
 * Every overload that takes an action ends here, and method runs synchronously only when isExist
 * is true.
 */
fun Any.hasPermission(isExist: Boolean, error: String, method: () -> Unit) {
    if (isExist) {
        method()
    } else {
        showError(error)
    }
}

fun Context.makeCallByDial(phoneNumber: String?) {
    // A null or empty number shows an error instead of opening the dialer with an empty tel: URI.
    if (phoneNumber.isNullOrEmpty()) {
        showError(getString(R.string.mobile_phone_is_null))
        return
    }

    try {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Does nothing when the fragment is not attached to an activity.
 */
fun Fragment.makeCallByDial(phoneNumber: String?) {
    activity?.makeCallByDial(phoneNumber)
}
