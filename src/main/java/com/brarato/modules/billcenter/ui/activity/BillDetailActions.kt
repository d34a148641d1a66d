/*
 * Helpers for acting on one bill. promptClick hands a reminder to PromptManager. printResult
 * builds the callback for the printer picker: it connects over Bluetooth in an IO coroutine and
 * writes the bill as a GBK-encoded receipt through PrintUtil, reporting failures on the main
 * thread.
 */
package com.brarato.modules.billcenter.ui.activity

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.modules.billcenter.service.entity.response.PaymentInfoResponse
import com.brarato.modules.billcenter.ui.PromptManager
import com.printer.utils.BluetoothUtil
import com.printer.utils.PrintUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 催租 for the bill [info] (a bill to collect, actionType 2); [callback] once it is sent. */
internal fun promptClick(activity: BaseActivity, info: PaymentInfoResponse, callback: () -> Unit) {
    // Sends a list of just this bill's id.
    PromptManager(activity).prompt(listOf(info.id), 2, callback)
}

/** What the printer picker returns to: prints [info] as a receipt on the printer picked. */
internal fun printResult(info: PaymentInfoResponse): (Int, Intent?) -> Unit = { code, data ->
    val device = data?.getParcelableArrayListExtra<BluetoothDevice>("BluetoothDevice")?.firstOrNull()
    if (code == Activity.RESULT_OK && device != null) GlobalScope.launch(Dispatchers.IO) {
        // The connect runs on Dispatchers.IO, off the main thread.
        val socket = BluetoothUtil.connectDevice(device)
        if (socket?.isConnected == true) {
            try {
                // use closes the socket after printing and also when printing fails. Any exception
                // shows a single error on the main thread.
                socket.use { printBill(PrintUtil(it.outputStream, "GBK"), info) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showError("打印失败") }
            }
        } else {
            // A null socket or one that is not connected reports a connection failure instead of
            // printing.
            withContext(Dispatchers.Main) { showError("打印机连接失败") }
        }
    }
}

/**
 * Prints the header, then the customer and address, then one line per fee row, then the total and
 * the due date.
 */
private fun printBill(printer: PrintUtil, info: PaymentInfoResponse) = with(printer) {
    printAlignment(1)
    printLargeText(info.typeName ?: "账单")
    printLine()
    printAlignment(0)
    printText("客户：${info.firstName ?: ""}")
    printLine()
    printText("地址：${info.address ?: ""}")
    printLine(2)
    printTwoColumn("费用项", "金额")
    printLine()
    printDashLine()
    // Rows are numbered from 1: the second row, 水费, prints "2 水费" beside its amount. Without a
    // recordList, only the two dash lines are printed.
    info.recordList?.forEachIndexed { i, it ->
        printTwoColumn("${i + 1} ${it.typeName}", NumberUtils.formatNum(it.amount))
        printLine()
    }
    printDashLine()
    // The total is the bill's payment field, not a sum of the rows printed above.
    printText("合计：${NumberUtils.formatNum(info.payment)}")
    printLine()
    printText("应付款日：${info.deadLine ?: ""}")
    printLine(5)
}
