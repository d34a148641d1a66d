/*
 * Drives a house search screen. Each change to the search text sends the text and `searchType` to
 * `HouseService.searchHouse` inside `network`, and the results fill the list with the matched text
 * highlighted. Tapping a row goes through `onItemClick`, which picks one of four actions from
 * `searchType`: return the house to the caller, or open an owner contract, a tenant contract or a
 * reservation. The last three first check a permission and can prefill a name and phone from the
 * optional `json` extra.
 */
package com.brarato.modules.house.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import com.google.gson.JsonObject
import com.yfbx.adapter.BaseAdapter
import com.yfbx.adapter.adapter
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.net.Net
import com.brarato.base.net.network
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ViewUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.enumpackage.ContractActionEnum
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.hasPermission
import com.brarato.ext.setOnSafeClick
import com.brarato.ext.setVisible
import com.brarato.ext.toJsonObject
import com.brarato.modules.contract.ui.activity.OwnerActivity
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity
import com.brarato.modules.contract_tenant.model.ContractAction
import com.brarato.modules.house.service.api.HouseService
import com.brarato.service.entity.response.SearchHouseResponse
import com.brarato.service.permission.ContractPermission
import kotlinx.android.synthetic.main.activity_search_house.*
import org.jetbrains.anko.startActivity

/**
 * 搜索房源
 *
 */
class SearchHouseActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private val searchType: Int by lazy { intent.getInt("searchType") } //2 选择房源 3 业主合同 4 租客合同 5 预定

    /**
     * Defaults to 1 when the extra is absent, so the chosen house is passed on unless the caller
     * sets another value.
     */
    private val searchFrom: Int by lazy { intent.getInt("searchFrom", 1) }//为 1 时带入所选房源
    /**
     * Read only when a contract or reservation action runs, and used only when it is not empty.
     */
    private val json: String by lazy { intent.getString("json") }

    /**
     * Binds one row per search result, and each row's click goes to `onItemClick`.
     */
    private val adapter: BaseAdapter<SearchHouseResponse> = adapter<SearchHouseResponse>(R.layout.item_search_text) { helper, item ->
        val tv = helper.itemView.findViewById<TextView>(R.id.address)
        // A status of 4 adds the "（已租）" suffix, and the highlight search below runs on the text
        // with that suffix included.
        val text = if (item.status == 4) "（已租）" else ""
        val address = item.addressFull + text
        val query: CharSequence? = searchView.query
        //应包含 查询内容
        val index = (query?.toString())?.let { address.indexOf(it) }
        tv.text = if (!query.isNullOrEmpty() && index != null && index >= 0) {
            SpannableStringBuilder(address).apply {
                setSpan(ForegroundColorSpan(ThemeCache.primary), index, index + query.length, 34)
            }
        } else {
            address
        }
        helper.itemView.setOnSafeClick { onItemClick(item) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setImmersive(false)
        super.onCreate(savedInstanceState)
        // Opens the search field as soon as the screen appears, so the user can type without
        // tapping it first.
        searchView.onActionViewExpanded()//打开搜索
        searchView.setOnQueryTextListener(this)

        searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text).run {
            setCursorThemeColor()
        }
        searchView.queryHint = ViewUtils.smallHint(16, "搜入住房源所在小区/门牌号，并选择")
        recyclerView.adapter = adapter
    }

    /**
     * Submitting does nothing more, because searching already runs on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = true

    override fun onQueryTextChange(newText: String?): Boolean {
        val query: CharSequence? = searchView.query
        // An empty query clears the list and shows the empty view without making a network call.
        if (query.isNullOrEmpty()) {
            adapter.clear()
            //显示空列表
            rl_empty.setVisible(true)
        } else {
            val sent = query.toString()
            network {
                val result = Net.jsonRetrofit.create(HouseService::class.java).searchHouse(searchType, sent).data
                // Drops a response whose query is out of date. If the request for "12" returns
                // after the user has typed "123", its results are ignored so they cannot overwrite
                // newer ones.
                if (searchView.query.toString() != sent) return@network
                if (result.isEmpty()) {
                    adapter.clear()
                    //显示空列表
                    rl_empty.setVisible(true)
                } else {
                    adapter.setNewData(result)
                    rl_empty.setVisible(false)
                }
            }
        }
        return true
    }

    /**
     * 创建关联房源
     */
    fun onItemClick(item: SearchHouseResponse) {
        // Any `searchType` not listed here makes a tap do nothing.
        when (searchType) {
            2 -> {
                searchHouse(item)
            }
            3 -> ownerContract(item)
            4 -> tenantContract(item)
            5 -> reserve(item)
        }
    }

    /**
     * Hands the chosen house back under the key "searchHouse" to a caller waiting for a result,
     * then closes this screen.
     */
    private fun searchHouse(item: SearchHouseResponse) {
        val intent = Intent()
        intent.putExtras(bundleOf("searchHouse" to item))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun ownerContract(item: SearchHouseResponse) {
        val permissionId = "FLCONINFO_A"
        hasPermission(permissionId, R.string.tip_no_add_tenant_contract_permission) {
            var name: String? = null
            var phone: String? = null
            // Reads the keys "name" and "phone", while the tenant and reservation paths read
            // "fullName" and "mobilePhone". If `json` is empty, both values stay null.
            json.takeIf { it.isNotEmpty() }?.also {
                val jsonObject: JsonObject = it.toJsonObject()
                name = jsonObject.getString("name")
                phone = jsonObject.getString("phone")
            }

            // The house goes to `OwnerActivity` only when `searchFrom` is 1; otherwise `null` is
            // sent in its place.
            startActivity<OwnerActivity>("actionType" to ContractActionEnum.ACTION_CREATE, "searchHouse" to if (searchFrom == 1) {//合同创建来源 item
                item
            } else {
                null
            }, "name" to name, "phone" to phone)
        }
    }

    private fun tenantContract(item: SearchHouseResponse) {
        val permissionId = ContractPermission.hasCreateTenantPermission()
        hasPermission(permissionId, R.string.tip_no_add_tenant_contract_permission) {
            var name: String? = null
            var phone: String? = null
            json.takeIf { it.isNotEmpty() }?.also {
                val jsonObject: JsonObject = it.toJsonObject()
                name = jsonObject.getString("fullName")
                phone = jsonObject.getString("mobilePhone")
            }
            // A missing full address is sent as an empty string.
            ContractAction.create(this, item.bizType, item.houseId, item.roomId, item.buildingId, item.addressFull
                    ?: "", name, phone)
        }
    }

    private fun reserve(item: SearchHouseResponse) {
        val permissionId = ContractPermission.hasBookPermission()
        hasPermission(permissionId, R.string.tip_no_add_book_contract_permission) {
            // Turns the house into JSON, adds the person fields when `json` is given, and passes
            // the whole object as one string under "data".
            val jsonObject = item.toJsonObject()
            json.takeIf { it.isNotEmpty() }?.let {
                val result = it.toJsonObject()
                jsonObject.addProperty("fullName", result.getString("fullName"))
                jsonObject.addProperty("mobilePhone", result.getString("mobilePhone"))
            }
            startActivity<ReserveCreateActivity>("data" to jsonObject.toString())
        }
    }

    /**
     * Views such as `searchView`, `recyclerView` and `rl_empty` used above come from this layout.
     */
    override fun buildView(): Int {
        return R.layout.activity_search_house
    }
}
