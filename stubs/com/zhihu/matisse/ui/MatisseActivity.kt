// Stand-in for the Matisse image picker: a plain Activity with no picker UI that returns RESULT_CANCELED at once.
package com.zhihu.matisse.ui

import android.app.Activity
import android.os.Bundle

class MatisseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
