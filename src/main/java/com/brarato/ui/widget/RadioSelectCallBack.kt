package com.brarato.ui.widget

interface RadioSelectCallBack {
    /** The choice at [position] of the group's data was tapped. */
    fun onSelected(position: Int)
}
