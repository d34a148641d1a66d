package com.brarato.modules.contract_tenant.api

import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.bean.RoomItemsResponse
import com.brarato.modules.delivery.bean.ContractDelivery
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ContractApi {
    /**
     * 根据手机号查询租客（及其实名认证信息）
     */
    @GET("contracts/flatmate")
    suspend fun flatmateInfo(@Query("mobilePhone") phone: String): FlatmateResponse

    /**
     * 合同的房间物品
     */
    @GET("contracts/{contractId}/room-items")
    suspend fun getRoomItems(@Path("contractId") contractId: Int): RoomItemsResponse

    /**
     * 合同详情（含交割信息）
     */
    @GET("contracts/{contractId}")
    suspend fun contractDetail(@Path("contractId") contractId: Int): ContractDelivery
}
