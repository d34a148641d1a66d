/*
 * Shows the bills a tenant contract will produce, from the ContractParam passed in as "values".
 * The submit button is wired first. The list is then filled inside loading, after the param is
 * sent as JSON to previewBills and the answer is grouped with toSections.
 */
package com.brarato.modules.contract_tenant.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.modules.contract.ui.adapter.toSections
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.model.TenantContractModel
import com.google.gson.Gson

/**
 * The second step of a tenant contract: the bills it will make, from the contract in the
 * "values" extra; submitting saves the contract.
 */
class ViewBillActivity : BaseActivity() {

    /**
     * Lazy, so the extra is read on first use. The hard cast throws when "values" is missing or of
     * another type.
     */
    private val param by lazy { intent.getSerializableExtra("values") as ContractParam }

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单预览(2/2)")
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        findViewById<TextView>(R.id.saveBtn).apply {
            text = "提交"
            // Submitting hands the same param to TenantContractModel and does not wait for the
            // preview to load.
            setOnClickListener { TenantContractModel(this@ViewBillActivity, param).postContract() }
        }
        // The adapter is set only after the request returns, so the list stays empty until then.
        loading {
            val json = Gson().toJsonTree(param).asJsonObject
            val bills = Net.jsonRetrofit.create(ContractApi::class.java).previewBills(json)
            // The bills are grouped into sections with their own header layout.
            list.adapter = PreviewBillAdapter(
                this@ViewBillActivity, R.layout.item_preview_bill, R.layout.item_preview_bill_head, bills.toSections(), false
            )
        }
    }
}
