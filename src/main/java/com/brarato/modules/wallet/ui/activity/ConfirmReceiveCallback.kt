/*
 * Handles the dialog's positive button. It sends a confirm-receive request for the trade item's id
 * and, in the enqueue callback, finishes the detail activity that showed the dialog.
 */
package com.brarato.modules.wallet.ui.activity

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.brarato.base.net.Net
import com.brarato.base.net.callback.enqueue
import com.brarato.modules.wallet.service.api.DirectTradeService
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem

class ConfirmReceiveCallback(private val activity: DirectTradeDetailActivity, private val item: DirectTradeItem) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // The activity is both the lifecycle argument to enqueue and the screen closed afterwards.
        // finish sits only inside the callback, so the screen stays open until that callback runs.
        Net.rxRetrofit.create(DirectTradeService::class.java).confirmReceive(item.id).enqueue(activity, {
            activity.finish()
        })
    }
}
