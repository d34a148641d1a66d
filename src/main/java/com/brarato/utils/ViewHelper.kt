package com.brarato.utils

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.extensions.LayoutContainer

/** A view holder whose views the layout's synthetic properties reach through [containerView]. */
open class ViewHelper(override val containerView: View) : BaseViewHolder(containerView), LayoutContainer
