// Stand-in for the Bluetooth printer library: the printer picker; with no Bluetooth it finds no printer and returns RESULT_CANCELED at once.
package com.printer

import android.app.Activity
import android.os.Bundle

class SearchBtActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
