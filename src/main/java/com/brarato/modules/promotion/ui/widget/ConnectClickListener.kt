package com.brarato.modules.promotion.ui.widget

import android.content.Context
import android.view.View
import com.brarato.ui.widget.dialog.CustomerService

/** "联系我们": opens the customer service sheet (call or copy the contact). */
class ConnectClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        CustomerService(context).show()
    }
}
