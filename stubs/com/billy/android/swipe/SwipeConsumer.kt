// Stand-in for SmartSwipe's swipe handler: enableDirection(flags) records which pull directions it accepts.
package com.billy.android.swipe

class SwipeConsumer {
    var enabledDirections = 0
        private set

    fun enableDirection(direction: Int): SwipeConsumer {
        enabledDirections = enabledDirections or direction
        return this
    }
}
