// Stand-in for material-dialogs 0.9 (the served 0.9.6.0 is built on the old support library, not
// AndroidX): which button of the dialog was pressed.
package com.afollestad.materialdialogs

enum class DialogAction { POSITIVE, NEUTRAL, NEGATIVE }
