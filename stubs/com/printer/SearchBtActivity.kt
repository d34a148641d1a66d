// Stand-in for the Bluetooth printer library: the printer picker. It offers the first bonded device of the default
// Bluetooth adapter: RESULT_OK with it in extra "BluetoothDevice" (a one-item ParcelableArrayList), else RESULT_CANCELED.
package com.printer

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle

class SearchBtActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val device = firstBondedDevice()
        if (device == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_DEVICE, arrayListOf(device)))
        }
        finish()
    }

    /** Null without Bluetooth, when it is off or not permitted, or when nothing is bonded. */
    @Suppress("DEPRECATION")
    private fun firstBondedDevice(): BluetoothDevice? = try {
        BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.firstOrNull()
    } catch (e: SecurityException) {
        null
    }

    companion object {
        const val EXTRA_DEVICE = "BluetoothDevice"
    }
}
