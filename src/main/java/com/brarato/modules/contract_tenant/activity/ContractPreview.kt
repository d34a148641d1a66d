/*
 * Shows a bottom-sheet dialog that previews a contract rendered from a template. On creation it
 * requests the templates for the house and selects the preset template, or the first one if there
 * is none. It then posts the contract JSON with the chosen template id and loads the returned HTML
 * into the web view. Choosing another template in the picker repeats that request. On dismiss,
 * pending requests are cancelled and the callback receives the last template id, which stays as
 * given if the list never loaded.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.widget.dialog.BaseDialog
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ContractPreviewModel
import kotlinx.android.synthetic.main.activity_contract_preview.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Contract preview dialog.
 */
class ContractPreview private constructor(
        context: Context,
        private val params: ContractParam,
        private val callback: (id: Int?) -> Unit
) : BaseDialog(context) {

    override fun gravity(): Int = Gravity.BOTTOM

    override fun anim(): Int = R.style.AnimFromBottom

    /**
     * Built once. init removes fields from it, and each loadHtml call writes the current
     * contractTemplateId into its "contract" object before posting it.
     */
    private val json = Gson().toJsonTree(params).asJsonObject

    /**
     * Position of the current template in modelList; it also sets the picker's initial selection.
     */
    private var index = 0
    /**
     * Starts as the contract's own template id. setInitModel and the picker update it, and its
     * final value is passed to the callback.
     */
    private var contractTemplateId: Int? = params.contract.contractTemplateId
    private val modelList = mutableListOf<ContractPreviewModel>()

    private val scope = MainScope()
    /**
     * Kept so that a new loadHtml cancels the previous request, and a slower earlier response does
     * not replace the page for the later choice.
     */
    private var htmlJob: Job? = null

    private val houseId: Int by lazy { params.contract.houseId }

    private val signType: Int by lazy {
        if (params.isRenew)
            2//续租电子签
        else
            1//租客电子签
    }

    /**
     * Runs after json is initialized. livingCost is removed for a renewal and also whenever
     * deliverNow is false; roomItems is removed only for a renewal.
     */
    init {
        if (params.isRenew) {
            //续租时不提交 livingCost 和 roomItems
            json["contract"].asJsonObject.run {
                remove("livingCost")
                remove("roomItems")
            }
        }
        if (!params.contract.deliverNow) {
            json["contract"].asJsonObject.remove("livingCost")
        }
    }

    companion object {
        fun show(context: Context, contract: ContractParam, callback: (id: Int?) -> Unit) {
            ContractPreview(context, contract, callback)
                    .show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is MATCH_PARENT, so the dialog fills the window height.
        window?.attributes?.height = -1
        setContentView(R.layout.activity_contract_preview)

        closeBtn.setOnClickListener { dismiss() }

        pickerTxt.setOnClickListener {
            showPicker()
        }

        // Cancelling the scope stops any template or HTML request still in flight before the
        // caller gets the id.
        setOnDismissListener {
            scope.cancel()
            callback(contractTemplateId)
        }

        getModels()
    }

    private fun showPicker() {
        SinglePicker(context, modelList)
                .setSelection(index)
                .show { index, item ->
                    this.index = index
                    this.contractTemplateId = item.id
                    pickerTxt.text = item.name

                    loadHtml()
                }
    }

    private fun setInitModel() {
        if (modelList.isEmpty()) return
        // Example: with ids [5, 8] and contractTemplateId 8, preselected is 1. With a null id or
        // an id that is not in the list, it is -1.
        val preselected = modelList.indexOfFirst { it.id == contractTemplateId }
        index = if (preselected >= 0) {
            preselected
        } else {
            // With no preselected template, or one missing from the list, the first one is used,
            // and its id is stored for the dismiss callback and the html request.
            0.also {
                contractTemplateId = modelList[it].id
            }
        }
        pickerTxt.text = modelList[index].name
        loadHtml()
    }

    private fun getModels() {
        val map = hashMapOf<String, Any>(
                "houseId" to houseId,
                "signature" to signType,//1是电子签 2续租电子签
                "billType" to 1,
                "temType" to 1
        )

        val contractId = params.contract.id
        // contractId is sent only when action is not 0 and the contract already has an id.
        if (params.action != 0 && contractId != null) {
            map["contractId"] = contractId
        }

        //action 为 1 或 4 时带上已选模板 Id
        if (params.action == 4 || params.action == 1) {
            val id = contractTemplateId
            if (id != null) {
                map["contractTemplateId"] = id
            }
        }

        // Network errors go to NetErrorHandler. The list is cleared before the request, so the
        // picker never shows a stale list together with new results.
        scope.launch(NetErrorHandler) {
            modelList.clear()

            val api = Net.jsonRetrofit.create(ContractApi::class.java)

            val list = api.previewModelList(map)
            modelList.addAll(list)

            setInitModel()
        }
    }

    /**
     * Load the html by selected template id.
     */
    private fun loadHtml() {
        htmlJob?.cancel()
        htmlJob = scope.launch(NetErrorHandler) {
            // addProperty replaces the value from the previous request; a null id is written as
            // JSON null.
            json["contract"].asJsonObject.addProperty("contractTemplateId", contractTemplateId)

            val api = Net.jsonRetrofit.create(ContractApi::class.java)
            val res = api.previewContract(json)

            val html = res.contractHtml

            // Scrolls back to the top so a new template is not shown at the old scroll position.
            webView.scrollTo(0, 0)
            webView.load(html)
        }
    }
}
