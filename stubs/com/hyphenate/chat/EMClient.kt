// Stand-in for the IM SDK's client (a sign-in and messaging service that is not rebuilt here): it
// keeps whether a user is signed in to the IM service.
package com.hyphenate.chat

class EMClient private constructor() {
    var isLoggedIn = false
        private set

    fun logout(unbindToken: Boolean): Int {
        isLoggedIn = false
        return 0
    }

    companion object {
        private val instance = EMClient()

        @JvmStatic
        fun getInstance(): EMClient = instance
    }
}
