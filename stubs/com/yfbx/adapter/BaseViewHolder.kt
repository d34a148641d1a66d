// Stand-in for the yfbx adapter library: a RecyclerView holder that is also a LayoutContainer, so Kotlin synthetic view ids work on it.
package com.yfbx.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
    override val containerView: View get() = itemView
}
