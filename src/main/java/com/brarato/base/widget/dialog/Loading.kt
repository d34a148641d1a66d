/*
 * Shows the loading layout in a centred dialog without a title, which a tap outside cannot close;
 * the companion builds and shows one in one call.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import com.brarato.base.R

/** The spinner shown while a request runs. */
class Loading(context: Context) : BaseDialog(context) {
    companion object {
        fun show(context: Context): Loading = Loading(context).apply { show() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // The back key can still cancel it, since only touch-outside cancelling is turned off.
        setCanceledOnTouchOutside(false)
    }
}
