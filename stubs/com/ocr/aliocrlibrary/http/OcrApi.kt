// Stand-in for the Aliyun OCR library: only keeps the app key and secret in memory; no recognition service.
package com.ocr.aliocrlibrary.http

class OcrApi private constructor() {
    var appKey: String? = null
        private set
    var appSecret: String? = null
        private set

    fun setKey(appKey: String, appSecret: String) {
        this.appKey = appKey
        this.appSecret = appSecret
    }

    companion object {
        private val instance = OcrApi()

        @JvmStatic
        fun getInstance(): OcrApi = instance
    }
}
