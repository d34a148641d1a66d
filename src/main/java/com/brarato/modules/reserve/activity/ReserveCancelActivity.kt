/*
 * Cancels a reservation. On creation it hides the bottom button, fetches refund data for the
 * booking id taken from the intent, builds the revoke form from that data, and then shows the
 * button. Confirming validates the form and merges refund plan entries and the fetched payment and
 * account fields into the form values. It then uploads proof images and submits everything to the
 * contract service. The button stays hidden until refundResponse is set, so the confirm path only
 * runs after loading succeeds.
 */
package com.brarato.modules.reserve.activity

import android.os.Bundle
import android.view.View

import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.utils.toast
import com.brarato.ext.getInt
import com.brarato.form.ext.extIsNotValid
import com.brarato.modules.contract.service.api.ContractService
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.reserve.api.ReserveService
import com.brarato.service.entity.response.Refund
import com.brarato.service.image.ImageManager
import com.brarato.ui.base.BaseForm2Activity
import com.brarato.ui.form.create.CreateRevokeForm
import com.brarato.ui.widget.BottomButton

import faraday.utils.NotificationKey
import faraday.utils.notifyFlutter

class ReserveCancelActivity : BaseForm2Activity() {

    /**
     * Read from the intent on first access. It serves as the refund lookup id and is also sent as
     * contractId.
     */
    private val bookId: Int by lazy { intent.getInt("bookId") }

    private var refundResponse: RefundResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("撤销预定")
        val bottomBtn = findViewById<BottomButton>(R.id.bottomBtn)
        // hidden until the refund data has been loaded
        bottomBtn.visibility = View.GONE

        bottomBtn.getMainButton()?.text = "确认撤销"
        bottomBtn.setOnMainClick { clickOnSure() }

        getReFound(bookId)
    }

    private fun getReFound(id: Int) {
        loading {
            val service = Net.jsonRetrofit.create(ReserveService::class.java)
            refundResponse = service.refund(id)
            CreateRevokeForm.create(form,refundResponse)
            // Shown only after the form is built, so the non-null assertions in clickOnSure have a
            // response to read.
            findViewById<BottomButton>(R.id.bottomBtn).visibility = View.VISIBLE

        }
    }


    private fun clickOnSure() {
        if (form.extIsNotValid())return
        val values = form.getValues(false)

        // collect the refund plan entries of all "refund" fields into prList
        val prList = ArrayList<Refund.Server>()
        for (m in values.keys){
            if (m.contains("refund")){
                // Values under keys containing "refund" are cast to Refund. Entries whose server()
                // is null are skipped.
                prList.add((values[m] as Refund).server()?:continue)
            }
        }
        values["prList"] = prList
        values["contractId"] = bookId
        values["paymentId"] = refundResponse!!.paymentId
        values["bankId"] = refundResponse!!.bankId
        values["payee"] = refundResponse!!.payee
        values["accountNo"] = refundResponse!!.accountNo
        loading{

            // Runs before bolt inside the same loading block, so the submission waits for the
            // upload.
            ImageManager.uploadFormImage("proofImages","bill_proof",values)
            val service = Net.jsonRetrofit.create(ContractService::class.java)
            service.bolt(bookId,values)
            toast("撤销成功")
            notifyFlutter(NotificationKey.RefreshReserveList)
            // -1 equals Activity.RESULT_OK and tells the caller the cancellation succeeded.
            setResult(-1)
            finish()
        }
    }


}
