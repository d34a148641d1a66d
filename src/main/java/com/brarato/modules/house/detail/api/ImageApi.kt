package com.brarato.modules.house.detail.api

import retrofit2.http.GET

/** A token that lets the app upload files to the cloud storage. */
class UploadToken(val uptoken: String = "")

interface ImageApi {
    @GET("qiniu/uptoken")
    suspend fun getToken(): UploadToken
}
