package com.brarato.modules.billcenter.service.presenter.view

import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.service.entity.response.PaymentRefundResponse

/** The screen that settles a bill for [com.brarato.modules.billcenter.service.presenter.BillSettlementPresenter]. */
interface BillSettlementView {
    /** [hasPay] of the bill (1 collect, 2 pay), or -1 for a refund. */
    fun showTitleName(hasPay: Int)

    fun createFormReceivable(response: PaymentInfoResponse)

    fun createFormRefund(response: PaymentRefundResponse)

    fun showSubmitSuccessDialog()
}
