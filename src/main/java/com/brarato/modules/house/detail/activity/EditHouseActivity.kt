/*
 * Chooses one edit form from the "title" extra and binds the shared save button to that form's
 * save. Every form draws into the same recyclerView of activity_simple_form, so only one form is
 * active per screen. The title shown in the toolbar is the same string used to choose the form.
 */
package com.brarato.modules.house.detail.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.house.detail.form.AddressForm
import com.brarato.modules.house.detail.form.FeeForm
import com.brarato.modules.house.detail.form.HouseForm
import com.brarato.modules.house.detail.form.ResourcesForm
import com.brarato.modules.house.detail.form.RoomForm
import com.brarato.modules.house.detail.model.HouseModel

/**
 * 房屋信息, 房间信息, 地址信息, 租客信息, 费用信息的编辑页面
 */
class EditHouseActivity : BaseActivity() {
    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title") ?: ""
        setToolbar(title)
        // The first matching branch wins. The fee branch needs an exact match with priceTitle,
        // while the others match a substring. For example, "季付" opens the fee form, and "编辑房屋信息"
        // opens the house form. If no branch matches, no form is built and saveBtn gets no
        // listener.
        when {
            title.contains("修改地址") -> editAddress()  //修改地址
            priceTitle.contains(title) -> editFee() //修改费用(月付/季付.....)
            title.contains("房间信息") -> editRoom()
            title.contains("房屋信息") -> editHouse()  //编辑房屋信息
            title.contains("租客资源") -> editTenant() //编辑租客
        }
    }

    /**
     * 修改费用
     */
    private fun editFee() {
        val form = FeeForm(this, findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { form.save() }
    }

    /**
     * 修改地址
     */
    private fun editAddress() {
        val addressForm = AddressForm(this, findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { addressForm.save() }
    }

    /**
     * 编辑租客
     */
    private fun editTenant() {
        val form = ResourcesForm(this, findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { form.save() }
    }

    /**
     * 编辑房间
     */
    private fun editRoom() {
        val form = RoomForm(this, findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { form.save() }
    }

    /**
     * 编辑房屋
     */
    private fun editHouse() {
        // This runs after onCreate set the toolbar from the title, so for building rent it
        // replaces that title with "房间信息".
        if (HouseModel.isBuildingRent) {
            setToolbar("房间信息")
        }
        val form = HouseForm(this, findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<TextView>(R.id.saveBtn).setOnClickListener { form.save() }
    }

    /**
     * This property initializer runs at construction, so the list is filled before onCreate reads
     * it, even though it is declared below.
     */
    private val priceTitle = arrayListOf("月付", "双月付", "季付", "半年付", "年付")

}
