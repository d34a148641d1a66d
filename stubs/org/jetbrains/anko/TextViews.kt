// Stand-in for Anko commons, written from the callers in this project.
package org.jetbrains.anko

import android.widget.TextView

/** The current text color as an ARGB int; setting it calls setTextColor. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
