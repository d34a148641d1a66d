package com.brarato.modules.delivery.elelment

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.ext.GsonType
import com.brarato.ext.format
import com.brarato.ext.getString
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.ext.extIsNotValid
import com.brarato.form.helper.Form
import com.brarato.form.model.DatePickerElement
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.ItemCheckActivity
import com.brarato.modules.delivery.MeterDetailActivity
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.service.image.ServerImage
import com.brarato.ui.form.ActionElement
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TipElement
import com.brarato.ui.form.TxtElement
import java.lang.reflect.Type
import java.util.Date

/**
 * The hand-over form of a contract: the hand-over date, the readings of the room's and the common
 * area's meters, and the room items. Until the hand-over is done the readings can be entered and the
 * screen's save button sends them; the items open for checking and editing either way.
 */
class DeliverAfterForm(private val activity: FragmentActivity, recyclerView: RecyclerView) {

    private val form = Form(activity, recyclerView)
    private var bizType = 0
    private var houseId = 0
    private var roomId = 0
    private var rooms: List<RoomItem> = listOf()
    private var meters: List<Meter> = listOf()
    private var isOwner = false
    private var deliveryDate: String? = null
    private var isDelivered = false
    private var showTip = false
    private var contractId = 0
    private var onSaved: ((isMeter: Boolean, data: String) -> Unit)? = null

    fun setBizType(bizType: Int, houseId: Int, roomId: Int) = apply {
        this.bizType = bizType
        this.houseId = houseId
        this.roomId = roomId
    }

    fun setRoomData(rooms: List<RoomItem>) = apply { this.rooms = rooms }

    fun setMeterData(meters: List<Meter>) = apply { this.meters = meters }

    /** The record is the landlord's (an owner contract), so the tip names the owner. */
    fun setOwner(isOwner: Boolean) = apply { this.isOwner = isOwner }

    fun setDeliveryDate(deliveryDate: String?) = apply { this.deliveryDate = deliveryDate }

    /** A done hand-over shows its readings read-only and has no save button. */
    fun setDelivered(isDelivered: Boolean) = apply { this.isDelivered = isDelivered }

    fun setTip(showTip: Boolean) = apply { this.showTip = showTip }

    /** [onSaved] hears (true, the hand-over date) after the readings are saved, (false, item name) after an item. */
    fun onSave(contractId: Int, onSaved: (isMeter: Boolean, data: String) -> Unit) = apply {
        this.contractId = contractId
        this.onSaved = onSaved
    }

    fun create() {
        form.replaceElements(elements())
        activity.findViewById<TextView>(R.id.saveBtn)?.apply {
            setVisible(!isDelivered)
            text = "确认交割"
            setOnClickListener { save() }
        }
    }

    private fun elements(): List<Element<*>> {
        val list = mutableListOf<Element<*>>()
        if (showTip && !isDelivered) {
            list.add(TipElement().apply { tip = if (isOwner) "请与业主当面核对物品及读数" else "请与租客当面核对物品及读数" })
        }
        list.add(DividerElement.gap())
        list.add(DatePickerElement.createInstance(TAG_DATE)
            .setValue(deliveryDate?.toDate() ?: Date())
            .setTitle("交割日期")
            .disable(isDelivered)
            .addRule(Rule.required("请选择交割日期")))
        addMeters(list, "房间读数", meters.filter { !it.isCommon })
        addMeters(list, "公区读数", meters.filter { it.isCommon })
        if (rooms.isNotEmpty()) {
            list.add(TxtElement.lightTitle("物品"))
            rooms.forEach { item ->
                list.add(ActionElement().setHint("${item.count}件").action { toItem(item) }.setTitle(item.iname))
            }
        }
        list.add(DividerElement.bottom())
        return list
    }

    private fun addMeters(list: MutableList<Element<*>>, title: String, group: List<Meter>) {
        if (group.isEmpty()) return
        list.add(TxtElement.lightTitle(title))
        group.forEach { meter ->
            list.add(
                if (isDelivered) MeterEditElement(meter, false).setTitle(meter.meterTypeName).setValue(meter.feeMeter)
                else MeterElement(meter).onItemClick(::toMeter)
            )
        }
    }

    /** Opens the meter to enter its reading there; the reading comes back into the row. */
    private fun toMeter(element: MeterElement) {
        val intent = Intent(activity, MeterDetailActivity::class.java)
            .putExtra("editable", true)
            .putExtra("data", Gson().toJson(element.data))
        activity.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                element.data.feeMeter = Gson().fromJson(data.getString("data"), Meter::class.java).feeMeter
                element.reload()
            }
        }
    }

    /** Opens the item; an edit made there is saved with the contract's items. */
    private fun toItem(item: RoomItem) {
        val intent = Intent(activity, ItemCheckActivity::class.java)
            .putExtra("data", item)
            .putExtra("editable", !isDelivered)
        activity.startForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK && data != null) {
                item.count = data.getIntExtra("cnt", item.count)
                item.remark = data.getStringExtra("remark")
                item.brand = data.getStringExtra("brand")
                item.price = data.getFloatExtra("price", -1f).takeIf { it != -1f }
                val images = data.getString("images")
                item.images = if (images.isEmpty()) arrayListOf() else Gson().fromJson<ArrayList<ServerImage>>(
                    images, GsonType(ArrayList::class.java, arrayOf<Type>(ServerImage::class.java)))
                activity.loading {
                    Net.jsonRetrofit.create(MeterApi::class.java).saveRoomItems(contractId, mapOf("roomItems" to rooms))
                    create()
                    onSaved?.invoke(false, item.iname)
                }
            }
        }
    }

    /**
     * Sends the date and the readings. Every meter but a prepaid one needs a reading; a reading
     * still being typed is taken first.
     */
    private fun save() {
        activity.window.decorView.findFocus()?.clearFocus()
        if (form.extIsNotValid()) return
        val missing = meters.firstOrNull { !it.isPrePay && it.feeMeter == null }
        if (missing != null) {
            showError("请输入${missing.meterTypeName}读数")
            return
        }
        val date = (form.getElementByTag(TAG_DATE)?.value as? Date)?.format() ?: ""
        val body = mapOf(
            "deliveryDate" to date,
            "bizType" to bizType,
            "houseId" to houseId,
            "roomId" to roomId,
            "meters" to meters.map { mapOf("meterId" to it.meterId, "typeId" to it.typeId, "feeMeter" to it.feeMeter) }
        )
        activity.loading {
            Net.jsonRetrofit.create(MeterApi::class.java).deliver(contractId, body)
            onSaved?.invoke(true, date)
            showMsg("交割成功")
            activity.finish()
        }
    }

    companion object {
        const val TAG_DATE = "deliveryDate"
    }
}
