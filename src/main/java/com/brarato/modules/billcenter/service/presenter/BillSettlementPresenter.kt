/*
 * Loads bill data for a settlement screen and posts receivable, refund or deposit-refund forms
 * through BillService, with every call run inside activity.loading. getPaymentInfo keeps the
 * contract id and pay flag from its response, and submitReceivable reads them later, so it must
 * run first for routing to work. Each submit uploads proof images through the same values map
 * before posting it.
 */
package com.brarato.modules.billcenter.service.presenter

import com.trello.rxlifecycle3.LifecycleProvider
import com.brarato.base.mvp.BasePresenter
import com.brarato.base.net.Net
import com.brarato.base.net.loading
import com.brarato.base.ui.BaseActivity
import com.brarato.modules.billcenter.service.api.BillService
import com.brarato.modules.billcenter.service.presenter.view.BillSettlementView
import com.brarato.service.image.ImageManager
import faraday.openFlutter
import faraday.bridge.FlutterRoute

class BillSettlementPresenter(
        private val activity: BaseActivity,
        private val mView: BillSettlementView,
        provider: LifecycleProvider<*>)
    : BasePresenter<BillSettlementView>(provider) {

    /**
     * Both fields stay 0 until getPaymentInfo fills them, so with the defaults submitReceivable
     * shows the success dialog.
     */
    private var mContractId = 0
    private var hasPay = 0

    fun getPaymentInfo(paymentId: Long) {
        activity.loading {
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            val response = entity.getPaymentInfo(paymentId)
            mContractId = response.contractId
            hasPay = response.hasPay
            mView.showTitleName(response.hasPay)
            mView.createFormReceivable(response)
        }
    }

    fun getPaymentRefundInfo(contractId: Long) {
        activity.loading {
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            val response = entity.getPaymentRefund(contractId)
            mView.showTitleName(-1)
            mView.createFormRefund(response)
        }
    }

    fun getPaymentRefundDepositInfo(contractId: Long) {
        activity.loading {
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            val response = entity.getPaymentRefundDeposit(contractId)
            mView.showTitleName(-1)
            mView.createFormRefund(response)
        }
    }

    fun submitReceivable(values: HashMap<String, Any>) {
        activity.loading {
            // This runs before the post and gets the same values map that is then sent as the
            // form.
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            entity.paymentReceived(values)
            // A paid bill tied to a contract continues to the contract binding page
            if (hasPay == 1 && mContractId != 0) {
                // For example, contract 57 with hasPay 1 opens the binding page for contract 57
                // with two zero arguments, then closes this screen, so no success dialog appears.
                activity.openFlutter(FlutterRoute.ContractBindingPage(mContractId, 0, 0))
                activity.finish()
            } else {
                submitSucceed()
            }
        }
    }

    fun submitRefund(values: HashMap<String, Any>) {
        activity.loading {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            entity.paymentRefundReceived(values)
            submitSucceed()
        }
    }

    fun submitRefundDepositReceived(values: HashMap<String, Any>) {
        activity.loading {
            ImageManager.uploadFormImage("proofImages", "bill_proof", values)
            val entity = Net.jsonRetrofit.create(BillService::class.java)
            entity.paymentRefundDepositReceived(values)
            submitSucceed()
        }
    }

    /**
     * All three submits end here, but submitReceivable reaches it only when the contract-binding
     * branch is skipped.
     */
    private fun submitSucceed() {
        mView.showSubmitSuccessDialog()
    }
}
