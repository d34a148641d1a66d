// Stand-in for the Bluetooth printer library: writes receipt text to the stream in the given charset and records each printed item in PrintUtil.printed.
package com.printer.utils

import java.io.OutputStream
import java.nio.charset.Charset
import java.util.Collections

class PrintUtil(private val outputStream: OutputStream, encoding: String) {
    private val charset = Charset.forName(encoding)

    /** 0 left, 1 centre, 2 right; recorded only. */
    var alignment = 0
        private set

    fun printAlignment(alignment: Int) {
        this.alignment = alignment
    }

    fun printText(text: String) = print(text)

    fun printLargeText(text: String) = print(text)

    fun printTwoColumn(left: String, right: String) = print("$left  $right")

    fun printDashLine() = print("-".repeat(32))

    fun printLine(lineNum: Int = 1) {
        repeat(lineNum) { outputStream.write('\n'.code) }
        outputStream.flush()
    }

    private fun print(text: String) {
        printed.add(text)
        outputStream.write(text.toByteArray(charset))
        outputStream.flush()
    }

    companion object {
        /** Every text item printed by any PrintUtil, in order; tests may read and clear it. */
        @JvmField
        val printed: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
