/*
 * Shows one CostItem and edits its price in place. setItem fills the name and price text and keeps
 * the item. From then on each price edit writes straight into that item and then calls the change
 * listener. Name taps hand the held item to the listener, and the delete listener is set on the
 * inflated button.
 */
package com.brarato.modules.contract_tenant.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.afterTextChanged
import com.brarato.modules.contract_tenant.bean.CostItem

/** One fee row: its name and way of paying (tap to change), its price to type, and a delete button. */
class CostItemView(context: Context) : FrameLayout(context) {
    private val nameTxt: TextView
    private val priceTxt: EditText
    private var item: CostItem? = null
    private var onValueChange: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_cost, this, true)
        nameTxt = findViewById(R.id.nameTxt)
        priceTxt = findViewById(R.id.priceTxt)
        priceTxt.afterTextChanged {
            // Text that does not parse as a number sets the price to null.
            item?.price = it?.toString()?.toFloatOrNull()
            onValueChange?.invoke()
        }
    }

    fun setItem(item: CostItem) {
        // Cleared while the text is set so the resulting price callback writes into no item; the
        // change listener still fires.
        this.item = null
        nameTxt.text = "${item.typeName ?: ""}(${item.cycleName ?: ""})"
        priceTxt.setText(item.price?.toString() ?: "")
        // Set last, so only edits made after this reach the new item.
        this.item = item
    }

    fun setOnValueChange(onValueChange: () -> Unit) {
        this.onValueChange = onValueChange
    }

    fun setOnDeleteClickListener(onDelete: () -> Unit) {
        findViewById<TextView>(R.id.deleteBtn).setOnClickListener { onDelete() }
    }

    fun setOnNameClickListener(onName: (CostItem) -> Unit) {
        nameTxt.setOnClickListener { item?.let(onName) }
    }
}
