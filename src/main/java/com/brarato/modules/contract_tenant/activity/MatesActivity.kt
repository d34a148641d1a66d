/*
 * Lists the occupants of a FlatMateInfo passed in the launching intent and lets the user add, edit
 * or remove them through MatesEditActivity, then returns them as JSON. MateAdapter's data is the
 * single working list: initData fills it, the editor callbacks and the switch change it, and
 * onSave reads it. The switch stands for checkInType 1. When a tenant is present, the switch also
 * keeps that tenant as row 0, and onSave relies on this to drop the tenant before serialising.
 */
package com.brarato.modules.contract_tenant.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.selector
import com.brarato.base.utils.setSolid
import com.brarato.base.utils.shape
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.findColor
import com.brarato.ext.startForResult
import com.brarato.form.adapter.FormDecoration
import com.brarato.modules.contract_tenant.adapter.MateAdapter
import com.brarato.modules.contract_tenant.bean.FlatMateInfo
import com.brarato.modules.contract_tenant.bean.FmSign
import kotlinx.android.synthetic.main.activity_mate_list.*
import org.jetbrains.anko.intentFor

class MatesActivity : BaseActivity() {

    private var tenant: FmSign? = null

    /**
     * Read lazily on first use. The intent must carry a FlatMateInfo under "mate", because the
     * non-null cast throws otherwise.
     */
    private val mate by lazy { intent.getSerializableExtra("mate") as FlatMateInfo }

    private val adapter = MateAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("入住人")
        initData()
        initSwitcher()
        adapter.setOnModifyListener { position, item ->
            onEdit(position, item)
        }
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FormDecoration())
        saveBtn.setOnClickListener { onSave() }
    }

    private fun initData() {
        val mates = arrayListOf<FmSign>()
        // Order matters here: the tenant goes first so it sits at row 0, where the switch listener
        // and onSave expect it. A null fmSignList adds nothing.
        if (mate.checkInType == 1) tenant?.let { mates.add(it) }
        mates.addAll(mate.fmSignList ?: emptyList())
        adapter.setNewData(mates)
    }

    private fun initSwitcher() {
        val primary = ThemeCache.primary
        val background = findColor(R.color.background)
        // Thumb and track use the same 32dp round shape, with the primary and background colours
        // in opposite order.
        switcher.thumbDrawable = selector(shape {
            setSize(32.dp, 32.dp)
            cornerRadius = 16f.dp
            setSolid(primary)
        }, shape {
            setSize(32.dp, 32.dp)
            cornerRadius = 16f.dp
            setSolid(background)
        })
        switcher.trackDrawable = selector(shape {
            setSize(32.dp, 32.dp)
            cornerRadius = 16f.dp
            setSolid(background)
        }, shape {
            setSize(32.dp, 32.dp)
            cornerRadius = 16f.dp
            setSolid(primary)
        })
        switcher.isChecked = mate.checkInType == 1
        // Without a tenant no listener is set, so toggling only changes the checkInType returned
        // on save.
        tenant?.let {
            // Checking inserts the tenant at row 0. Unchecking removes whatever row 0 holds.
            switcher.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) adapter.addData(0, it)
                else adapter.remove(0)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_text, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item selection opens the add flow.
        createNewMate()
        return true
    }

    private fun createNewMate() {
        // The editor gets an empty FmSign, and a returned one is appended after the existing rows.
        startForResult(intentFor<MatesEditActivity>("isAdd" to true, "mate" to FmSign())) { code, result ->
            if (code == Activity.RESULT_OK && result != null) {
                val fmSign = result.getSerializableExtra("mate") as FmSign
                adapter.addData(fmSign)
            }

        }
    }

    override fun buildView(): Int = R.layout.activity_mate_list


    private fun onEdit(position: Int, item: FmSign) {
        startForResult(intentFor<MatesEditActivity>("isAdd" to false, "mate" to item)) { code, result ->
            if (code == Activity.RESULT_OK) {
                if (result != null) {
                    val fmSign = result.getSerializableExtra("mate") as FmSign
                    adapter.setData(position, fmSign)
                } else {
                    adapter.remove(position)
                }
            }
        }
    }

    private fun onSave() {
        val data = adapter.data
        // the tenant occupies the first row while the switch is on
        if (tenant != null && switcher.isChecked) data.removeAt(0)
        // Serialises the remaining rows with Gson. checkInType is sent separately, as 1 or 0 taken
        // from the switch.
        val json = Gson().toJson(data)
        Intent().apply {
            putExtra("FmSign", json)
            putExtra("checkInType", if (switcher.isChecked) 1 else 0)
        }.also {
            setResult(Activity.RESULT_OK, it)
            "保存成功".showMsg()
            finish()
        }
    }

}
