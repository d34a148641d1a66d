// Stand-in for the IM SDK's EMCallBack: how an asynchronous call (sign-in, sign-out, sending a message) reports its outcome.
package com.hyphenate

interface EMCallBack {
    fun onSuccess()

    fun onError(code: Int, error: String?)

    fun onProgress(progress: Int, status: String?)
}
