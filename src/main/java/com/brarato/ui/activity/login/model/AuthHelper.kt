package com.brarato.ui.activity.login.model

import android.app.Activity

/**
 * Stand-in for the carrier's one-tap sign-in SDK, a sign-in service that is not rebuilt here: no
 * carrier answers on this device, so a token request always reports that one-tap sign-in is not
 * available, and the screen falls back to the SMS code sign-in.
 */
class AuthHelper(private val activity: Activity) {
    private var onError: ((showTip: Boolean) -> Unit)? = null

    fun init(flavor: String, onSucceed: (token: String) -> Unit, onError: (showTip: Boolean) -> Unit) {
        this.onError = onError
    }

    fun getToken() {
        onError?.invoke(false)
    }
}
