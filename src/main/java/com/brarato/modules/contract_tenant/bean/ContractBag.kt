package com.brarato.modules.contract_tenant.bean

import android.content.Intent
import com.brarato.base.net.Net
import com.brarato.ext.getExtra
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.usercenter.service.api.UserService
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CompanyInfoResponse

/**
 * What the tenant contract screen works on, read from its intent (extras or Flutter arguments:
 * "action", the house, and "contractId" for an existing contract) and then [load]ed: the
 * contract, the company's e-seal state, the real-name checks left, the signing channels and the
 * dates already taken.
 */
class ContractBag(intent: Intent) {
    val action = intent.getInt("action")
    private val contractId = intent.getInt("contractId")
    private val modifyFlag = intent.getInt("modifyFlag")

    var param = ContractParam().apply {
        contract.bizType = intent.getInt("bizType")
        contract.houseId = intent.getInt("houseId")
        contract.roomId = intent.getInt("roomId")
        contract.buildingId = intent.getInt("buildingId")
        contract.addressFull = intent.getString("addressFull")
        flatmate.firstName = intent.getExtra<String>("fullName")
        flatmate.mobilePhone = intent.getExtra<String>("mobilePhone")
    }
        private set
    var company: CompanyInfoResponse? = null
    /** Real-name checks left; -1 while unknown, which shows no tip. */
    var authCount = -1
    var channels: List<ChannelResponse> = emptyList()
    var shieldDates: List<ShieldDatesResponse>? = null

    /**
     * Reads an existing contract (any action but create; a failure ends the load) and then, each
     * left out when it fails, what the form shows around it.
     */
    suspend fun load() {
        val api = Net.jsonRetrofit.create(ContractApi::class.java)
        if (action != ContractAction.CREATE) {
            val house = param.contract
            param = api.tenantContract(contractId)
            param.contract.id = contractId
            if (param.contract.houseId == 0) param.contract.houseId = house.houseId
            if (param.contract.roomId == 0) param.contract.roomId = house.roomId
            if (param.contract.bizType == 0) param.contract.bizType = house.bizType
            if (action == ContractAction.MODIFY) param.contract.type = modifyFlag
        }
        param.action = action
        val c = param.contract
        company = runCatching { Net.jsonRetrofit.create(UserService::class.java).companyInfo() }.getOrNull()
        authCount = runCatching { api.authSurplus().count }.getOrDefault(-1)
        channels = runCatching { api.channels(c.houseId, c.roomId, c.bizType) }.getOrDefault(emptyList())
        val query = hashMapOf<String, Any>("bizType" to c.bizType, "billType" to 1)
        contractId.takeIf { it > 0 }?.let { query["contractId"] = it }
        shieldDates = runCatching {
            api.shieldDates(if (c.bizType == 2) c.roomId else c.houseId, query).data
        }.getOrNull()
    }

    fun getTitle(hasNext: Boolean): String {
        val title = when (action) {
            ContractAction.RESET -> "重置合同"
            ContractAction.RENEW -> "续租"
            ContractAction.RESERVE -> "预定转签约"
            ContractAction.MODIFY -> "修改合同"
            ContractAction.YFX -> "收款宝预签约"
            else -> "新建合同"
        }
        return if (hasNext) "$title(1/2)" else title
    }

    fun getNextText(hasNext: Boolean) = if (hasNext) "下一步" else "提交"
}
