package com.brarato.modules.contract_tenant.api

import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface ContractApi {
    /**
     * 根据手机号查询租客（及其实名认证信息）
     */
    @GET("contracts/flatmate")
    suspend fun flatmateInfo(@Query("mobilePhone") phone: String): FlatmateResponse
}
