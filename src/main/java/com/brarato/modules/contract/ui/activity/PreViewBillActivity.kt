/*
 * Shows the bills the server previews for a contract's form values, taken from the "values" extra
 * or an empty map when it is missing. The answer is grouped by toSections, with deposits under
 * their own header before the rents. The shared form layout's save button is hidden because this
 * screen only displays. The list adapter is set only when the preview answers.
 */
package com.brarato.modules.contract.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.ui.adapter.PreviewBillAdapter
import com.brarato.modules.contract.ui.adapter.toSections

/** The bills a contract (the "values" map of its form) will make, deposits first. */
class PreViewBillActivity : BaseActivity() {

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("账单预览")
        findViewById<View>(R.id.saveBtn).visibility = View.GONE
        @Suppress("UNCHECKED_CAST")
        val values = intent.getSerializableExtra("values") as? Map<String, Any> ?: emptyMap()
        // enqueue is given the activity, and its block runs with the preview's list as it.
        Net.rxRetrofit.create(ContractService::class.java).previewBills(values).enqueue(this) {
            findViewById<RecyclerView>(R.id.recyclerView).adapter =
                PreviewBillAdapter(this, R.layout.item_preview_bill, R.layout.item_preview_bill_head, it.toSections(), false)
        }
    }
}
