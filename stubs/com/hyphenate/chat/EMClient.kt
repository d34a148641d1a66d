// Stand-in for the IM SDK's client (a sign-in and messaging service that is not rebuilt here): keeps the options it was
// given and who is signed in, in memory; any non-empty user name and password sign in. Sign-out also drops the chat
// manager's conversations.
package com.hyphenate.chat

import android.content.Context
import com.hyphenate.EMCallBack

class EMClient private constructor() {
    @Volatile
    var options: EMOptions? = null
        private set

    @Volatile
    var currentUser: String? = null
        private set

    @Volatile
    var isLoggedIn = false
        private set

    /** Whether a user is signed in (nothing outlives the process here). */
    val isLoggedInBefore: Boolean get() = isLoggedIn

    private val chatManager = EMChatManager(this)

    fun init(@Suppress("UNUSED_PARAMETER") context: Context, options: EMOptions) {
        this.options = options
    }

    fun chatManager(): EMChatManager = chatManager

    /** Signs [username] in (in place of whoever was) and answers at once on this thread. */
    fun login(username: String?, password: String?, callback: EMCallBack) {
        when {
            username.isNullOrEmpty() -> callback.onError(ERROR_INVALID_USER_NAME, "the user name is empty")
            password.isNullOrEmpty() -> callback.onError(ERROR_INVALID_PASSWORD, "the password is empty")
            else -> {
                if (currentUser != username) chatManager.clear()
                currentUser = username
                isLoggedIn = true
                callback.onSuccess()
            }
        }
    }

    /** Signs out; 0 means done. */
    fun logout(@Suppress("UNUSED_PARAMETER") unbindToken: Boolean): Int {
        isLoggedIn = false
        currentUser = null
        chatManager.clear()
        return 0
    }

    fun logout(unbindToken: Boolean, callback: EMCallBack?) {
        logout(unbindToken)
        callback?.onSuccess()
    }

    /** Signs [username]'s other devices out: there are none here, so it only checks the credentials. */
    fun kickAllDevices(username: String?, password: String?) {
        require(!username.isNullOrEmpty() && !password.isNullOrEmpty()) { "the user name and password are needed" }
    }

    companion object {
        private const val ERROR_INVALID_USER_NAME = 101
        private const val ERROR_INVALID_PASSWORD = 102

        private val instance = EMClient()

        @JvmStatic
        fun getInstance(): EMClient = instance
    }
}
