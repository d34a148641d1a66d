// Stand-in for the Bluetooth printer library: there is no Bluetooth here, so no printer ever connects.
package com.printer.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket

object BluetoothUtil {
    @JvmStatic
    fun connectDevice(device: BluetoothDevice): BluetoothSocket? = null
}
