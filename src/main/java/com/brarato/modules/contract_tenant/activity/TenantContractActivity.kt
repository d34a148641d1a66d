/*
 * Loads contract data from the launching intent, builds the form that matches its action code, and
 * drives preview and submission. The data is loaded under a loading indicator, and only after that
 * does createForm pick a form and set the toolbar title and next-button text. The next button runs
 * a fixed chain: a possible flatmate ID prompt, then the e-seal check, then the form's own check,
 * then nextStep. nextStep either opens a bill screen for another step or posts the contract
 * directly. The template id picked in the preview is kept here and copied onto the contract on
 * next.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.modules.contract_tenant.bean.ContractBag
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.form.tenant.BaseContractForm
import com.brarato.modules.contract_tenant.form.tenant.ModifyForm
import com.brarato.modules.contract_tenant.form.tenant.NewForm
import com.brarato.modules.contract_tenant.form.tenant.RenewForm
import com.brarato.modules.contract_tenant.form.tenant.ResetForm
import com.brarato.modules.contract_tenant.form.tenant.SignForm
import com.brarato.modules.contract_tenant.form.tenant.YFXForm
import com.brarato.modules.contract_tenant.model.ESealChecker
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.brarato.modules.contract_tenant.model.TopUpType
import faraday.openFlutter
import faraday.bridge.FlutterRoute
import org.jetbrains.anko.internals.AnkoInternals

class TenantContractActivity : BaseActivity() {
    /**
     * Stays null until loading finishes, and also when the action code is unknown; both click
     * handlers return early while it is null.
     */
    private var form: BaseContractForm? = null
    /**
     * Set by the preview callback and kept across previews, so a later next click uses the last
     * template picked.
     */
    private var contractTemplateId: Int? = null

    override fun buildView(): Int {
        return R.layout.activity_new_contract
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.nextBtn).setOnClickListener { onNextClick() }
        findViewById<TextView>(R.id.previewBtn).setOnClickListener { previewContract() }
        loadData()
    }

    private fun loadData() {
        val data = ContractBag(intent)
        loading {
            data.load()
        }.invokeOnCompletion {
            createForm(data)
        }
    }

    private fun createForm(data: ContractBag) {
        val f = Form(this, findViewById<RecyclerView>(R.id.recycleView))
        // Action codes 0 to 5 each select a form subclass; any other code leaves form null.
        form = when (data.action) {
            0 -> NewForm(this, f, data)
            1 -> ResetForm(this, f, data)
            2 -> RenewForm(this, f, data)
            3 -> SignForm(this, f, data)
            4 -> ModifyForm(this, f, data)
            5 -> YFXForm(this, f, data)
            else -> null
        }

        // A channel change can change whether another step follows, so the title and button text
        // are computed again from hasNext.
        form?.setOnChannelChange { hasNext ->
            setToolbar(data.getTitle(hasNext))
            findViewById<TextView>(R.id.nextBtn).text = data.getNextText(hasNext)
        }

        form?.onPurchase { toPurchase(it) }
        val hasNext = form?.hasNextStep() == true
        setToolbar(data.getTitle(hasNext))
        findViewById<TextView>(R.id.nextBtn).text = data.getNextText(hasNext)
    }

    private fun toPurchase(it: TopUpType) {
        //调用Flutter
        openFlutter(FlutterRoute.PurchaseReplenish(it.id))
    }


    private fun previewContract() {
        val result = form?.result ?: return
        // Only overwrites when a template was picked; otherwise the contract keeps its current
        // template id.
        if (null != contractTemplateId) {
            result.contract.contractTemplateId = contractTemplateId!!
        }

        ContractPreview.show(this, result) {
            contractTemplateId = it
        }
    }

    private fun onNextClick() {
        val result = form?.result ?: return
        val f = form ?: return

        //配置模板信息
        result.contract.contractTemplateId = contractTemplateId

        // For contract type 3 with no flatmate ID number, the user is prompted first, and the
        // e-seal and form checks are skipped on this path.
        if (result.contractType == 3 && result.flatmate.idNum.isNullOrEmpty()) {
            showBinding(result)
            return
        }
        // nextStep runs only after the e-seal check and then the form's checkBeforeNext both call
        // back; the third argument is true only for action 4.
        ESealChecker().check(this, f.isOnline(), result.action == 4) {
            f.checkBeforeNext(result) {
                nextStep(result)
            }
        }
    }

    private fun showBinding(result: ContractParam) {
        TipDialog(this)
            .onNegative {
                // Declining to bind turns off the invitation message and continues without the ID
                // number.
                result.contract.sendMsg = 0
                nextStep(result)
            }
            .show("信息完善", "证件信息未填写完整，无法发送绑定邀请短信！请先去完善证件信息。", "暂不绑定", "去完善") {
                // For renewals, opens the contract detail page with the contract id (0 if null)
                // and 2; otherwise focuses the ID number field in the list.
                if (result.isRenew) {
                    openFlutter(FlutterRoute.ContractDetailPage(result.contract.id ?: 0, 2))
                } else {
                    form?.focusIdNumInput(findViewById<RecyclerView>(R.id.recycleView))
                }
            }
    }

    fun nextStep(result: ContractParam) {
        // rentType 2 forces depositType to 99 before either submission path.
        if (result.contract.rentType == 2) {
            result.contract.depositType = 99
        }

        val f = form
        // If another step follows, the result is passed as "values" to ViewBillActivity; only
        // RESULT_OK is passed back and closes this screen.
        if (f?.hasNextStep() == true) {
            startForResult(
                AnkoInternals.createIntent(this, ViewBillActivity::class.java, arrayOf("values" to result))
            ) { resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {//添加成功
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            // With no further step, the contract is posted straight from here.
            TenantContractModel(this, result).postContract()
        }
    }



}
