package com.brarato.ext

import android.view.View

/** Whether this view is shown; false hides it without keeping its space, as setVisible does. */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = setVisible(value)
