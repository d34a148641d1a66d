package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.toJsonObject
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.form.reserve.ReserveForm
import com.brarato.service.entity.response.CommonResponse

class ReserveCreateActivity : BaseActivity() {
    /**
     * Parsed once, on first access, from the "data" string extra. The ids below read from it fall
     * back to 0 when their key gives null.
     */
    private val json: JsonObject by lazy { intent.getString("data").toJsonObject() }//入参
    private val bizType by lazy { json.getInt("bizType") ?: 0 }//业务类型
    private val houseId by lazy { json.getInt("houseId") ?: 0 } //房源ID
    private val roomId by lazy { json.getInt("roomId") ?: 0 } //房间ID

    private val form: ReserveForm by lazy { ReserveForm(this, findViewById<RecyclerView>(R.id.recycleView)) }//预定的Form表单

    private var disableDates: CommonResponse<ShieldDatesResponse>? = null //禁用的日期
    private var price: PriceResponse? = null //房间价格

    override fun buildView(): Int {
        return R.layout.activity_reserve
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar("创建预定")
        findViewById<TextView>(R.id.nextBtn).setOnClickListener { submit() }

        getData()
    }

    private fun getData() {
        // Both requests run inside one block, one after the other, so the price request starts
        // only after the blocked-dates request returns.
        this.loading {
            getDisableDates() // 获取禁用的日期
            getPrice() // 获取房间价格
        }.invokeOnCompletion {
            // invokeOnCompletion runs when the job ends, whether it succeeded, failed or was
            // cancelled. So the form can be built while price or disableDates is still null.
            createForm()
        }
    }

    private suspend fun getDisableDates() {
        val param = hashMapOf("bizType" to bizType, "billType" to 1)
        // For bizType 2 the blocked dates are looked up by room, and otherwise by house. For
        // example, bizType 1 with houseId 7 queries id 7.
        val id = if (bizType == 2) roomId else houseId
        disableDates =
            Net.jsonRetrofit.create(ContractApi::class.java).shieldDates(id, param)
    }

    private suspend fun getPrice() {
        price = Net.jsonRetrofit.create(ContractApi::class.java)
            .getRentPrice(houseId, roomId)
    }

    private fun createForm() {
        // Besides the launch JSON, the signing user comes from UserCache, and paidType and sendMsg
        // are fixed values.
        val param = ContractParam().apply {
            contract.houseId = houseId
            contract.roomId = roomId
            contract.bizType = bizType
            contract.buildingId = json.getInt("buildingId") ?: 0
            contract.addressFull = json.getString("addressFull")
            contract.sginUserId = UserCache.employeeId
            contract.paidType = 2
            contract.sendMsg = 0
            flatmate.firstName = json.getString("fullName")
            flatmate.mobilePhone = json.getString("mobilePhone")
        }
        // Only the data payload of the blocked-dates response is passed. A missing response passes
        // null.
        form.create(param, price, disableDates?.data)
    }


    private fun submit() {
        form.getResult { result ->
            result?.let {
                loading {
                    Net.jsonRetrofit.create(ContractApi::class.java)
                        .reserveContract(it)

                    // These run only after reserveContract returns inside the loading block. If
                    // the request throws, they are skipped, so the caller gets RESULT_OK only
                    // after the request finished.
                    showMsg("预定成功")
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
