package com.brarato.utils

import retrofit2.http.GET
import retrofit2.http.Query

/** The newest version of the app that the backend offers. */
class UpgradeInfo(
    val hasNewVersion: Boolean = false,
    val forceUpgrade: Boolean = false,
    val version: String = "",
    val changeLog: String = "",
    val downloadURL: String = ""
)

interface UpgradeApi {
    @GET("app/version/check")
    suspend fun checkUpdate(
        @Query("version") version: String = "8.0.4",
        @Query("platform") platform: String = "android"
    ): UpgradeInfo
}
