// Stand-in for the IM SDK's EMValueCallBack: how an asynchronous call that yields a value reports it.
package com.hyphenate

interface EMValueCallBack<T> {
    fun onSuccess(value: T?)

    fun onError(error: Int, errorMsg: String?)
}
