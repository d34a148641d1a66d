/*
 * Shows a read-only detail form for a meter sheet. The sheet comes either from the launching
 * intent or from a contract fetched by id and converted. Once the sheet is available, init decides
 * whether a "go deliver" button shows and builds the form. Tapping that button opens
 * DeliveryAfterActivity. A successful return stores the new delivery date, hides the button,
 * rebuilds the form in delivered mode and passes RESULT_OK back to the caller.
 */
package com.brarato.modules.delivery

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.format
import com.brarato.ext.getInt
import com.brarato.ext.getString
import com.brarato.ext.setVisible
import com.brarato.ext.startForResult
import com.brarato.ext.toDate
import com.brarato.form.helper.Form
import com.brarato.form.model.TextElement
import com.brarato.modules.contract_tenant.api.ContractApi
import com.brarato.modules.delivery.bean.MeterSheet
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.TxtElement
import org.jetbrains.anko.intentFor
import java.util.Date

class MeterSheetDetailActivity : BaseActivity() {

    /**
     * Set exactly once, either from the intent extra or from the converted contract, before init
     * reads it.
     */
    private lateinit var data: MeterSheet

    /**
     * Kept apart from data so a delivery result can update the displayed date without changing the
     * sheet itself.
     */
    private var deliveryDate: String = ""


    override fun buildView() = R.layout.activity_simple_form

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("详情")
        // Kept hidden until init knows the delivery state, which may be after a network load.
        findViewById<TextView>(R.id.saveBtn).setVisible(false)


        // A serialized sheet in the intent skips the fetch; otherwise "contractId" must be present
        // in the extras.
        if (intent.extras?.containsKey("data") == true) {
            this.data = intent.getSerializableExtra("data") as MeterSheet
            init()
        } else
            loadContractDetail(intent.getInt("contractId"))

    }

    private fun loadContractDetail(contractId: Int) {
        loading {
            val contractApi = Net.jsonRetrofit.create(ContractApi::class.java)
            // init runs inside the same block, so it only runs after the contract has been fetched
            // and converted.
            val contract = contractApi.contractDetail(contractId).contractDetailResModel
            data = contract.convert()
            init()
        }
    }

    private fun init() {

        //当为未交割时，显示去交割按钮
        deliveryDate = data.deliveryDate ?: ""
        findViewById<TextView>(R.id.saveBtn).setVisible(!data.isDelivered)
        findViewById<TextView>(R.id.saveBtn).text = "去交割"

        createForm(data.isDelivered)

        findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            toDeliver(data)
        }
    }

    private fun createForm(isDelivered: Boolean) {
        val form = Form(this, findViewById<RecyclerView>(R.id.recyclerView))

        val elements = mutableListOf<com.brarato.form.model.FormElement<*>>()

        // Delivered sheets parse deliveryTime as "yyyy-MM-dd HH:mm:ss"; others build a Date from
        // createTime. Both are then formatted with the same pattern.
        elements.add(
            TxtElement.lightTitle("创建时间：${(if (data.isDelivered) {
                data.deliveryTime.toDate("yyyy-MM-dd HH:mm:ss")
            } else
                Date(data.createTime)
            )?.format("yyyy-MM-dd HH:mm:ss")}")
        )

        if (isDelivered) {
            elements.add(TextElement.disable("交割时间", deliveryDate).setDecoration(false))
            elements.add(DividerElement.gap())
        }


        // Prefixes the estate name only when the address lacks it, e.g. "Sunrise" + "Block A 101"
        // gives "SunriseBlock A 101", while "Sunrise Block A 101" is kept as it is.
        elements.add(TextElement.disable("房源", if (data.addressFull.contains(data.estateName)) data.addressFull else data.estateName + data.addressFull))
        elements.add(TextElement.disable("房源编号", data.houseNo))
        elements.add(TextElement.disable("租客姓名", data.firstName))
        elements.add(TextElement.disable("电话", data.mobilePhone).setDecoration(false))

        elements.add(DividerElement.gap())

        elements.add(TextElement.disable("合同状态", data.statusStr))
        elements.add(TextElement.disable("合同周期", "${data.rentStart} 至 ${data.conRentEnd}"))
        elements.add(TextElement.disable("合同编号", data.contractNum))

        elements.add(DividerElement.bottom())

        form.replaceElements(elements)

    }


    private fun toDeliver(data: MeterSheet) {
        // Inside the callback, data is the returned Intent and shadows the sheet parameter.
        startForResult(this, intentFor<DeliveryAfterActivity>("data" to data)) { result, data ->
            if (result == Activity.RESULT_OK && data != null) {

                // Must be set before createForm(true) so the delivery-time row shows the returned
                // date.
                deliveryDate = data.getString("deliveryDate")

                findViewById<TextView>(R.id.saveBtn).setVisible(false)

                createForm(true)

                // Whatever launched this screen receives RESULT_OK once a delivery completes here.
                setResult(Activity.RESULT_OK)
            }

        }
    }

}
