// Stand-in for the Bluetooth printer library: connects to a printer over an RFCOMM socket on the serial-port profile.
package com.printer.utils

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.util.UUID

object BluetoothUtil {
    /** The serial-port profile (SPP) that Bluetooth receipt printers offer. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** A connected socket to [device], or null when it cannot be made or connected (or Bluetooth is not permitted). */
    @JvmStatic
    fun connectDevice(device: BluetoothDevice): BluetoothSocket? {
        var socket: BluetoothSocket? = null
        return try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            socket.connect()
            socket
        } catch (e: IOException) {
            closeQuietly(socket)
            null
        } catch (e: SecurityException) {
            closeQuietly(socket)
            null
        }
    }

    private fun closeQuietly(socket: BluetoothSocket?) {
        try {
            socket?.close()
        } catch (e: IOException) {
        }
    }
}
