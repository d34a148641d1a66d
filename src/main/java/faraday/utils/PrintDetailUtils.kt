/*
 * Prints a payment receipt on a Bluetooth printer. printTransaction stores the transaction JSON
 * and the fee-item JSON in shared fields, then opens a device picker screen; when that screen
 * returns, the first chosen device is passed to startPrint. startPrint runs connectDevice in a
 * coroutine, which opens a socket on the IO dispatcher and, if it is connected, writes the receipt
 * through PrintUtil before closing the socket. Both fields are cleared when that coroutine
 * finishes, so a second call made before then overwrites the pending data.
 */
package faraday.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import com.printer.SearchBtActivity
import com.printer.utils.BluetoothUtil
import com.printer.utils.PrintUtil
import com.brarato.base.utils.NumberUtils
import com.brarato.base.utils.ext.showError
import com.brarato.flutter.g_faraday.Faraday
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object PrintDetailUtils {

    /**
     * Holds the data between the picker returning and the print starting; connectDevice reads it
     * and startPrint's completion handler clears it.
     */
    private var source: String? = null
    private var billList: String? = null

    /**
     * 打印交易信息
     * @param source 交易信息
     * @param billList 费用项列表
     */
    fun printTransaction(source: String?, billList: String?) {
        this.source = source
        this.billList = billList

        Faraday.currentActivity?.apply {
            val intent = Intent(this, SearchBtActivity::class.java)
            // If the result, its extras or the "BluetoothDevice" list is null or empty, nothing
            // prints and the stored JSON stays set.
            Faraday.push(intent) { result ->
                result
                    ?.extras
                    ?.getParcelableArrayList<BluetoothDevice>("BluetoothDevice")
                    ?.firstOrNull()?.apply { startPrint(this) }
            }
        }
    }

    private fun startPrint(device: BluetoothDevice) {
        // The empty handler swallows anything the catch below misses; running on Main keeps
        // showError on the main thread.
        GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, _ -> }, block = {
            try {
                connectDevice(device)
            } catch (e: Exception) {
                showError("打印失败")
            }
        }).apply {
            // Runs after success, failure or cancellation, so the stored JSON never outlives one
            // print attempt.
            invokeOnCompletion {
                source = null
                billList = null
            }
        }
    }

    /**
     * If either stored field is null, the socket is opened and closed without printing anything.
     */
    suspend fun connectDevice(device: BluetoothDevice) {
        withContext(Dispatchers.IO) {
            val bluetoothSocket = BluetoothUtil.connectDevice(device)
            if (bluetoothSocket?.isConnected == true) {
                // The finally block closes the socket even when parsing or a write throws; that
                // exception then reaches the catch in startPrint.
                try {
                    source?.apply {
                        billList?.let { bill ->
                            printTransactionInfo(bluetoothSocket, this, bill)
                        }
                    }
                } finally {
                    bluetoothSocket.close()
                }
            } else {
                // This block runs on IO, so it switches back to Main to show the error.
                withContext(Dispatchers.Main) {
                    showError("打印机连接失败")
                }
            }
        }
    }

    /**
     * 打印交易信息
     */
    private fun printTransactionInfo(bluetoothSocket: BluetoothSocket, source: String, billList: String) {
        // A malformed source string makes JSONObject throw, which ends the print with the generic
        // failure message.
        val json = JSONObject(source)
        val userName: String = json.optString("userName") ?: ""
        val address: String = json.optString("addressFull").replace("·", "")
        val amount: Double = json.optDouble("amount", 0.0)
        val payDate: String = json.optString("payDateStr") ?: ""
        val receType: String = json.optString("receTypeStr") ?: ""
        val operator: String = json.optString("commitUser") ?: ""

        val outputStream = bluetoothSocket.outputStream
        val printUtil = PrintUtil(outputStream, "GBK")
        printUtil.printAlignment(1)
        printUtil.printLargeText("收据单")
        printUtil.printLine()
        printUtil.printAlignment(0)
        printUtil.printLine()
        printUtil.printText("客户：$userName")
        printUtil.printLine()
        printUtil.printText("地址：$address")
        printUtil.printLine(2) // empty line

        printUtil.printTwoColumn("费用项", "金额")
        printUtil.printLine()
        printUtil.printDashLine()
        JSONArray(billList).apply {
            // Each item is numbered from one, so index 0 prints as "1 " followed by feeTypeName,
            // with the formatted amount in the second column, then its period row.
            for (i in 0 until length()) {
                val bill = getJSONObject(i)
                val feeAmount: Double = bill.optDouble("amount", 0.0)
                val typeName: String = bill.optString("feeTypeName")
                val rentStart: String = bill.optString("rentStart")
                val rentEnd: String = bill.optString("rentEnd")
                printUtil.printTwoColumn("${i + 1} $typeName", NumberUtils.formatNum(feeAmount))
                printUtil.printLine()
                // Prints the no-linked-period text only when both dates are empty; if only one is
                // empty, the range still prints with that side blank.
                printUtil.printTwoColumn(
                    if (rentStart.isNullOrEmpty() && rentEnd.isNullOrEmpty()) { "无关联周期" } else { "$rentStart 至 $rentEnd" },
                    ""
                )
                // Blank separator lines go only between items, not after the last one.
                if (i + 1 != length()) {
                    printUtil.printLine(2)
                }
            }
        }
        printUtil.printDashLine()
        printUtil.printLine(2)

        printUtil.printText("本次支付：${NumberUtils.formatNum(amount)}")
        printUtil.printLine()
        printUtil.printText("支付时间：$payDate")
        printUtil.printLine()
        printUtil.printText("支付方式：$receType")
        printUtil.printLine()
        printUtil.printText("  经办人：$operator")
        printUtil.printLine(2)
        printUtil.printText("签字：")
        // Five trailing line feeds leave blank paper below the signature line.
        printUtil.printLine(5)
    }
}
