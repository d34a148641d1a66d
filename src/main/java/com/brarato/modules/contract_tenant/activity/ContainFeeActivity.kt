/*
 * Lets the user pick which fees the rent includes and hands the choice back to the caller as a
 * JSON array of integers under the "ContainFees" key. The incoming list is parsed once, and that
 * same list object is given to ContainFeeAdapter and later passed to onSave, so any changes the
 * adapter makes to it are what gets returned.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.ContainFeeAdapter
import com.brarato.modules.contract_tenant.model.ContractPrefs
import kotlinx.android.synthetic.main.activity_simple_form.*
import java.lang.reflect.Type

class ContainFeeActivity : BaseActivity() {

    override fun buildView(): Int = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("租金包含费用")

        // The extra must be present, since !! throws otherwise; an empty string gives an empty
        // selection without calling Gson.
        val jsonStr = intent.getStringExtra("ContainFees")!!
        // The element type is given as the boxed Integer class, because a generic type argument
        // cannot be the primitive int.
        val containFees: ArrayList<Int> = Gson().let { g ->
            if (jsonStr.isEmpty()) ArrayList()
            else g.fromJson(jsonStr, GsonType(ArrayList::class.java, arrayOf<Type>(Int::class.javaObjectType))) }

        val list = ContractPrefs().getContainFees(containFees)
        val adapter = ContainFeeAdapter(containFees)
        adapter.setNewData(list)
        recyclerView.setPadding(0, getDp(10), 0, 0)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FormDecoration())

        saveBtn.setOnClickListener {
            onSave(containFees)
        }
    }

    /**
     * Writes back under the same key and in the same JSON array form that onCreate reads, so the
     * caller can send the result in again unchanged.
     */
    fun onSave(selected: List<Int>) {
        val intent = Intent()
        intent.putExtra("ContainFees", Gson().toJson(selected))
        setResult(Activity.RESULT_OK, intent)
        showMsg("保存成功")
        finish()
    }
}
