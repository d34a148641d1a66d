// Stand-in for the Qiniu upload SDK: called once per put with the key, the outcome and the server's JSON answer (empty on failure).
package com.qiniu.android.storage

import com.qiniu.android.http.ResponseInfo
import org.json.JSONObject

fun interface UpCompletionHandler {
    fun complete(key: String, info: ResponseInfo, response: JSONObject)
}
