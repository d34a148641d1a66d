package com.brarato.modules.message.data.api

import com.brarato.modules.message.data.response.MsgSoundStateResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

//消息api
interface MessageApi {

    /**
     * 获取消息声音状态
     */
    @GET("mpcs/msg/sound-state")
    suspend fun getMsgSoundState(): List<MsgSoundStateResponse>

    /**
     * 修改声音状态
     */
    @PUT("mpcs/msg/sound-state")
    fun modifyMsgSoundState(@Body req: MutableMap<String, Any>): Observable<ResponseBody>

    /**
     * 透传消息注册接口
     */
    @POST("mpcs/jpush-device")
    suspend fun jPushRegisterId(@Body rgId:Map<String,@JvmSuppressWildcards Any>):ResponseBody
}
