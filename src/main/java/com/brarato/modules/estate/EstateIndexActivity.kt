package com.brarato.modules.estate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.utils.BaseLoadAdapter
import com.brarato.utils.ViewHelper
import com.brarato.utils.pull

/**
 * Picks an estate: the chosen one is returned as the "estate" extra. The "type" extra (1 for
 * meter approvals, 0 otherwise) is passed on to the list request.
 */
class EstateIndexActivity : BaseActivity() {

    private val adapter = object : BaseLoadAdapter<Estate>(R.layout.item_estate) {
        override fun convert(helper: ViewHelper, item: Estate) {
            helper.containerView.findViewById<TextView>(R.id.nameTxt).text = item.name
            helper.itemView.setOnClickListener { choose(item) }
        }

        override suspend fun network(): List<Estate> =
            Net.jsonRetrofit.create(EstateApi::class.java).estates(getParams()).data
    }

    override fun buildView(): Int = R.layout.activity_estate_index

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("选择小区")
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        val filters = mapOf<String, Any>("type" to intent.getIntExtra("type", 0))
        recyclerView.pull({ loading(false) { adapter.refresh(filters) } }, { loading(false) { adapter.loadMore() } })
        loading { adapter.refresh(filters) }
    }

    private fun choose(estate: Estate) {
        setResult(Activity.RESULT_OK, Intent().putExtra("estate", estate))
        finish()
    }
}
