// Stand-in for the Qiniu upload SDK: the outcome of one upload (HTTP status, or a negative code when no request was made).
package com.qiniu.android.http

class ResponseInfo(val statusCode: Int, val error: String?) {
    val isOK: Boolean get() = statusCode == 200 && error == null

    override fun toString() = "ResponseInfo{statusCode=$statusCode, error=$error}"

    companion object {
        const val NetworkError = -1
        const val InvalidArgument = -4
    }
}
