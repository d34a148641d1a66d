/*
 * Displays one room or common-area item from the intent as a non-editable form. When "editable"
 * allows it, a menu action opens ItemEditActivity. The editor's returned fields are copied into
 * the same item object, the form is rebuilt, and the editor's intent is forwarded as this
 * activity's result. Every displayed value is read from the item's current fields, so createForm
 * must run again after any change to them.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.GsonType
import com.brarato.ext.create
import com.brarato.ext.formatNum
import com.brarato.ext.getString
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.form.helper.Form
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.service.image.ServerImage
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import faraday.utils.toMedia
import java.lang.reflect.Type

class ItemCheckActivity : BaseActivity() {
    private val editable by lazy {
        // Defaults to true when the extra is absent, so callers must pass false to hide the edit
        // menu.
        intent.getBooleanExtra("editable", true)
    }

    private val item: RoomItem by lazy {
        // Read once and then changed in place by the edit callback, so later createForm calls show
        // the edited values.
        intent.getSerializableExtra("data") as RoomItem
    }

    private val form by lazy {
        Form(this, findViewById<RecyclerView>(R.id.recyclerView))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar(if (item.commonArea == 1) "查看公区物品" else "查看房间物品")
        createForm()
        val saveBtn: TextView = findViewById(R.id.saveBtn)
        saveBtn.setVisible(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (editable) {
            menuInflater.inflate(R.menu.menu_edit_text, menu)
        }
        return true
    }

    /**
     * Any menu selection opens the editor, because the selected item's id is not checked.
     */
    override fun onOptionsItemSelected(menu: MenuItem): Boolean {
        val intent = Intent(this, ItemEditActivity::class.java)
        intent.putExtra("data", item)
        startForResult(intent) { resultCode: Int, data: Intent? ->
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // A missing "cnt" extra sets the count to 0.
                    item.count = data.getIntExtra("cnt", 0)
                    item.remark = data.getStringExtra("remark")

                    item.brand = data.getStringExtra("brand")

                    // -1 marks a missing price. For example, if the editor sends no "price",
                    // getFloatExtra returns -1f, the price is stored as null, and the form then
                    // shows "--".
                    item.price = data.getFloatExtra("price", -1f)
                    if (item.price == -1f) {
                        item.price = null
                    }

                    // An empty string clears the images. Any other value is parsed as an ArrayList
                    // of ServerImage through the parameterized GsonType, because a raw ArrayList
                    // type would lose the element type.
                    val imgJson = data.getString("images")
                    item.images = if (imgJson.isEmpty()) arrayListOf() else Gson().fromJson<ArrayList<ServerImage>>(imgJson, GsonType(ArrayList::class.java, arrayOf<Type>(ServerImage::class.java)))

                    createForm()
                    // The editor's intent is passed on unchanged, so the caller receives the same
                    // extras.
                    setResult(Activity.RESULT_OK, data)
                }
            }
        }

        return true
    }

    private fun createForm() {
        form.create {
            // A price of 0 and a null price both display as "--". A null brand displays as "无".
            addAll(listOf(
                    DividerElement.gap(),
                    TextElement("").setTitle("物品").setNoValueDisplayText(item.iname),

                    TextElement("").setTitle("数量").setNoValueDisplayText(item.count.toString()),
                    TextElement("").setTitle("价格(元)").setNoValueDisplayText(if ((item.price ?: 0f) == 0f) "--" else item.price?.formatNum()),
                    TextElement("").setTitle("品牌").setNoValueDisplayText(item.brand ?: "无"),

                    DividerElement.gap()
            ))

            // Null images become an empty list. Each ServerImage is converted to a media item for
            // the selector.
            val arr = item.images?.map { i -> i.toMedia() } ?: listOf()
            val imgs = ArrayList(arr)
            // With no attachments, a plain "无" text row replaces the image selector. Otherwise the
            // selector is disabled so the images cannot be changed here.
            if (imgs.isEmpty()) {
                add(TextElement("").setTitle("附件").setNoValueDisplayText("无"))
            } else {
                add(ImageSelectorElement("img").setValue(imgs).disable(true).setTitle("附件"))
            }


            // A null or empty remark shows "无". Otherwise the remark appears in a disabled text
            // area.
            if (item.remark.isNullOrEmpty()) {
                add(TextElement("").setTitle("备注").setNoValueDisplayText("无"))
            } else {
                add(TextAreaElement.createInstance("remark").setValue(item.remark).setTitle("备注").disable(true))
            }
        }
    }

    override fun buildView(): Int {
        return R.layout.activity_simple_form
    }
}
