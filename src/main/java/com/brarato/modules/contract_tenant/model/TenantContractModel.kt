/*
 * Submits a tenant contract form built from a ContractParam and sends the user to the next screen
 * based on the server reply. The constructor copies the parameters into fields and a Gson JSON
 * tree. postContract first lets checkDeliver empty the living costs in that tree. Inside loading,
 * it then picks an API call by action, works out whether admin review is needed, and hands off to
 * onFinish. onFinish either shows a success tip and closes the activity or opens the Flutter
 * signing page; request errors go to ServiceLimit.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.net.onError
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.view.ServiceLimit
import com.brarato.modules.contract_tenant.view.SuccessTip

import faraday.bridge.FlutterRoute
import faraday.openFlutter
import faraday.popToHomePage
import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter

class TenantContractModel(
    context: BaseActivity,
    val params: ContractParam //合同参数
) {

    //线上/线下 合同模块
    private val api: ContractApi = Net.jsonRetrofit.create(ContractApi::class.java)
    val context: BaseActivity = context

    //请求参数
    private val action: Int = params.action //请求类型，5为收款宝预签约
    private val contractId: Int = params.contract.id ?: 0 //合同ID
    private val isOnline = params.contractType == 1 //是否为线上合同
    private val modifyType = params.contract.type //修改合同类型，为4时从租客侧修改，否则为从管理侧修改
    /**
     * The tree is built once here, so checkDeliver edits this copy rather than params, and later
     * changes to params are not sent.
     */
    private val json: JsonObject = Gson().toJsonTree(params).asJsonObject
    private val sendSms = params.contract.sendMsg

    /**
     * 非续约时，若未立即交付或存在未关联表的非预付费用，清空提交参数中的生活费用
     */
    private fun checkDeliver() {
        val contract = params.contract
        if (!params.isRenew) {
            // The result is null when livingCost is null, and true when any non-prepaid fee has a
            // null feeMeter; for example, one prepaid fee plus one metered non-prepaid fee gives
            // false.
            val containDeviceCost = contract.livingCost?.filter { !it.isPrePay }?.map { it.feeMeter }?.contains(null)
            // The list is kept only when delivering now and every non-prepaid fee has a meter; a
            // null livingCost also falls to the else branch.
            if (contract.deliverNow && containDeviceCost != null && !containDeviceCost) {
                return
            } else {
                // The key is replaced with an empty array rather than only removed, so the request
                // still carries livingCost.
                json["contract"].asJsonObject.let {
                    it.remove("livingCost")
                    it.add("livingCost", JsonArray())
                }
            }
        }
    }

    /**
     * 执行合同表单提交
     */
    fun postContract() {
        // This must run before the request, because it edits the json that is sent.
        checkDeliver()
        loading(context) {
            // Action 5 and any unknown action give null here; action 5 is handled by the second
            // branch below.
            val response = when (action) {
                0 -> {
                    api.newFmContract(json)
                }
                1 -> {
                    api.resetFmContract(contractId, json)
                }
                2 -> {
                    api.renewFmContract(contractId, json)
                }
                3 -> {
                    api.signContract(contractId, json)
                }
                4 -> {
                    api.modifyContract(contractId, json)
                }
                else -> {
                    null
                }
            }
            if (response != null && action != 5) { //非收款宝预签约
                val resModel = response.contractResModel
                val contractId = resModel.contractId
                //是否需要管理员审核
                val needCheck = isOnline && resModel.fmCheck == 1 || (!isOnline && resModel.fmPaperCheckFlag == 1)
                onFinish(contractId, needCheck)
            } else if (action == 5) { //收款宝预签约
                val resModel = api.signFromYFX(json)
                val needCheck = isOnline && resModel.fmCheck == 1 ||(!isOnline && resModel.fmPaperCheckFlag == 1)
                onFinish(resModel.contractId, needCheck)
            }
        }.onError { code, msg ->
            ServiceLimit.show(context, code, msg)
        }
    }

    /**
     * 根据action,跳转不同的Flutter页
     */
    private fun onFinish(contractId: Int, needCheck: Boolean) {
        // For a modification, needCheck is ignored.
        if (action == 4) { //修改合同
            showModifyAlert()
        } else {
            if (needCheck) {
                showCheckAlert()
            } else {
                //展示电子签署Dialog
                context.popToHomePage()
                context.openFlutter(FlutterRoute.ContractSignCodePage(contractId, sendSms == 1, false))
            }
        }
    }

    /**
     * 展示待审核提示
     */
    private fun showCheckAlert() {
        SuccessTip(context).show("提交成功！", "请等待管理员审批") {
            notifyFlutter(NotificationKey.CloseContractDetail)
            context.popToHomePage()
            // RESULT_OK is set before finish so the calling screen receives it.
            context.setResult(Activity.RESULT_OK)
            context.finish()
        }
    }

    /**
     * 展示修改弹框
     */
    private fun showModifyAlert() {
        // Type 4 is a tenant-side modification, so the tip asks the user to wait for the tenant
        // instead of the admin.
        val tipContent = when (modifyType) {
            4 -> "请等待租客确认"
            else -> "请等待管理员审批"
        }
        SuccessTip(context).show("修改成功！", tipContent) {
            notifyFlutter(NotificationKey.UpdateUnConfirmDetail)
            context.setResult(Activity.RESULT_OK)
            context.finish()
        }
    }
}
