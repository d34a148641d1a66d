// Stand-in for SmartSwipe's pull-to-refresh helper: finished(success) ends the current refresh or load-more.
package com.billy.android.swipe

class SmartSwipeRefresh {
    /** null while a refresh is in progress, else the success flag of the last finished(...) call. */
    var lastResult: Boolean? = null
        private set

    /** False once disableRefresh() was called. */
    var refreshEnabled = true
        private set

    /** The swipe handler behind the refresh. */
    val swipeConsumer: SwipeConsumer? = SwipeConsumer()

    fun finished(success: Boolean) {
        lastResult = success
    }

    fun disableRefresh(): SmartSwipeRefresh {
        refreshEnabled = false
        return this
    }
}
