/*
 * Fills a form from the room item passed in, and on save returns the edited values as an OK
 * result. onCreate builds the rows once, each tagged with the same key save later reads. save
 * checks the rules, reads all values, uploads the chosen images and puts everything into the
 * result intent before finishing.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.EditElement
import com.brarato.form.model.TextAreaElement
import com.brarato.form.model.TextElement
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.service.image.ImageManager
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.ImageSelectorElement
import faraday.utils.FaradayMedia
import faraday.utils.toMedia

/**
 * Edits a room item ("data"). The result carries "cnt", "remark", "brand", "price" (left out when
 * empty) and "images" (JSON of the uploaded images, "" for none).
 */
class ItemEditActivity : BaseActivity() {

    /**
     * Read lazily, first when onCreate builds the rows.
     */
    private val item by lazy { intent.getSerializableExtra("data") as RoomItem }

    /**
     * Lazy so the RecyclerView lookup runs at first use in onCreate, after super.onCreate.
     */
    private val form by lazy { Form(this, findViewById<RecyclerView>(R.id.recyclerView)) }

    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("编辑物品")
        // Each row's tag is the key save reads from getValues.
        form.replaceElements(listOf(
            DividerElement.gap(),
            TextElement.disable("物品", item.iname),
            EditElement.eFloat("cnt").setTitle("数量").setRequiredTitle(true).setValue(item.count.toFloat())
                .addRule(Rule.required("请填写数量")),
            EditElement.eFloat("price").setHint("选填").setTitle("价格(元)").setValue(item.price),
            EditElement.eText("brand").setHint("选填").setTitle("品牌").setValue(item.brand),
            DividerElement.gap(),
            ImageSelectorElement("images").setTitle("附件").setValue(item.images?.map { it.toMedia() }),
            TextAreaElement.createInstance("remark").setHint("选填").setTitle("备注").setValue(item.remark),
            DividerElement.bottom()
        ))
        findViewById<TextView>(R.id.saveBtn).apply {
            text = "保存"
            setOnClickListener { save() }
        }
    }

    private fun save() {
        // A broken rule leaves the screen open with nothing returned.
        if (form.extIsNotValid()) return
        val values = form.getValues(true)
        // Entries that are not media are dropped, and a missing value gives an empty list.
        val images = (values["images"] as? List<*>)?.filterIsInstance<FaradayMedia>() ?: listOf()
        // The required rule on cnt is what lets its value be cast as Float. The count is
        // truncated, so 2.7 gives 2.
        val result = Intent()
            .putExtra("cnt", (values["cnt"] as Float).toInt())
            .putExtra("remark", values["remark"] as? String)
            .putExtra("brand", values["brand"] as? String)
            .putExtra("images", if (images.isEmpty()) "" else Gson().toJson(ImageManager.uploadAsync("room_item", images)))
        (values["price"] as? Float)?.let { result.putExtra("price", it) }
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
