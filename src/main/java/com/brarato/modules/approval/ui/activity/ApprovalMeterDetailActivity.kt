/*
 * Opened through actionStart with an "id" extra. It reuses the rent-info layout with the button
 * bar hidden, fetches the reading by that id, and fills the list with label rows once the response
 * arrives; the list stays empty until then.
 */
package com.brarato.modules.approval.ui.activity

import android.content.Context
import android.os.Bundle
import com.brarato.R
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.formatAllNum
import com.brarato.ext.getInt
import com.brarato.ext.setVisible
import com.brarato.form.helper.Form
import com.brarato.modules.approval.service.api.ApprovalMeterApi
import com.brarato.ui.form.DividerElement
import com.brarato.ui.form.PairElement
import kotlinx.android.synthetic.main.activity_rent_info.*
import org.jetbrains.anko.startActivity

/** One meter reading waiting for approval, read only. */
class ApprovalMeterDetailActivity : BaseActivity() {
    companion object {
        fun actionStart(context: Context, id: Int) {
            // onCreate reads the id back with getInt("id"), so the two keys must match.
            context.startActivity<ApprovalMeterDetailActivity>("id" to id)
        }
    }

    override fun buildView() = R.layout.activity_rent_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar("抄表详情")
        // The screen is read-only, so the shared layout's button bar is hidden.
        btnLayout.setVisible(false)
        // enqueue is given this activity, and its block receives the ApprovalMeter as it.
        Net.rxRetrofit.create(ApprovalMeterApi::class.java).getApprovalDetail(intent.getInt("id"))
            .enqueue(this) {
                // Each row pairs a label with a value. The previous and current readings each put
                // the date and the scale into one value, separated by three spaces, and all
                // numbers go through formatAllNum.
                Form(this, recyclerView).replaceElements(listOf(
                    DividerElement.gap(),
                    PairElement.label("房间", it.addressFull),
                    PairElement.label("上次读数", "${it.preDate}   ${it.preScale.formatAllNum()}"),
                    PairElement.label("本次读数", "${it.currDate}   ${it.currScale.formatAllNum()}"),
                    PairElement.label("金额", it.payment.formatAllNum()),
                    PairElement.label("应支付日", it.deadLine),
                    PairElement.label("备注", it.description)
                ))
            }
    }
}
