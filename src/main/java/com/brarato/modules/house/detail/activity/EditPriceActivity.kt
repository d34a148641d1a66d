/*
 * Edits rent information with PriceForm and saves it through HouseDetailApi.putPrice. On success
 * it shows a message, reports RESULT_OK and closes.
 */
package com.brarato.modules.house.detail.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.showMsg
import com.brarato.modules.house.detail.api.HouseDetailApi
import com.brarato.modules.house.detail.form.PriceForm

class EditPriceActivity : BaseActivity() {

    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }

    /**
     * This is assigned in onCreate before the click listener exists, so saveData never reads it
     * unset.
     */
    private lateinit var form: PriceForm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("租金信息")
        form = PriceForm(this, findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            saveData()
        }
    }

    private fun saveData() {
        // A null form value ends the save with no request sent.
        val data = form.getValue() ?: return
        loading {
            val api = Net.jsonRetrofit.create(HouseDetailApi::class.java)
            // The statements run in order, so if putPrice throws, no message, result or finish
            // follows.
            api.putPrice(data)
            showMsg("保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
