/*
 * Shows a property delivery form built from the MeterSheet passed in the intent. onCreate hides
 * the save button and reads the sheet. loadData then fetches the contract's room items and the
 * meters for the house, room and bizType inside loading, and hands both lists to createForm, which
 * configures a DeliverAfterForm. When the form reports a meter save, onSaved returns the delivery
 * date to the caller as the activity result.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.setVisible
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.contract_tenant.bean.Meter
import com.brarato.modules.contract_tenant.bean.RoomItem
import com.brarato.modules.delivery.api.MeterApi
import com.brarato.modules.delivery.bean.MeterSheet
import com.brarato.modules.delivery.elelment.DeliverAfterForm

class DeliveryAfterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("物业交割")

        val saveBtn: TextView = findViewById(R.id.saveBtn)
        saveBtn.setVisible(false)

        // The cast throws if the "data" extra is missing or is not a MeterSheet, so the caller
        // must always supply one.
        val sheet = intent.getSerializableExtra("data") as MeterSheet

        loadData(sheet)
    }

    private fun loadData(param: MeterSheet) {
        loading {
            val contractApi = Net.jsonRetrofit.create(ContractApi::class.java)


            val roomRes = contractApi.getRoomItems(param.contractId)
            val rooms = arrayListOf<RoomItem>()
            rooms.addAll(roomRes.roomItems)

            val meterApi = Net.jsonRetrofit.create(MeterApi::class.java)
            // Both requests run one after the other in the same loading block, so the form is
            // built only after rooms and meters have both arrived.
            val meterRes = meterApi.meterList(param.houseId, param.roomId, param.bizType)
            val meters = arrayListOf<Meter>()
            meters.addAll(meterRes.data)
            // The meter list holds data first and then otherData, and the form receives them in
            // that order.
            meters.addAll(meterRes.otherData)


            // Owner mode is chosen only when billType equals 5; any other billType builds the form
            // as non-owner.
            createForm(param.billType == 5, param.bizType, param, rooms, meters)
        }
    }

    private fun createForm(isOwner: Boolean, bizType: Int, param: MeterSheet, roomData: List<RoomItem>, meterData: List<Meter>) {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        DeliverAfterForm(this, recyclerView)
                .setBizType(bizType, param.houseId, param.roomId)
                .setRoomData(roomData)
                .setMeterData(meterData)
                .setOwner(isOwner) //当前记录是否属于房东
                .setDeliveryDate(param.deliveryDate)
                .setDelivered(param.isDelivered)
                .setTip(true)
                .onSave(param.contractId, this::onSaved)
                .create()
    }

    /**
     * Only meter saves set a result, carrying the date string as "deliveryDate". Other saves leave
     * the result unset, so the caller receives no date from them.
     */
    private fun onSaved(isMeter: Boolean, data: String) {
        if (isMeter) {
            val intent = Intent()
            intent.putExtra("deliveryDate", data)
            setResult(Activity.RESULT_OK, intent)
        }
    }

    override fun buildView() = R.layout.activity_simple_form
}
