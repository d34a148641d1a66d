package com.brarato.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.billy.android.swipe.SmartSwipeRefresh
import com.brarato.base.cache.ThemeCache

/**
 * Pull down on this view to run [onRefresh]. The view is wrapped in a refresh layout in its place;
 * the returned handle is for the caller to report the end of the load.
 */
fun View.pull(onRefresh: () -> Unit): SmartSwipeRefresh = pullWith({ onRefresh() }, null)

/**
 * Pull down on this view to run [onRefresh], and scroll on past its end to run [onLoadMore], at
 * most once a gesture. Both get the handle on which to report the end of the load.
 */
fun View.pull(onRefresh: (SmartSwipeRefresh) -> Unit, onLoadMore: (SmartSwipeRefresh) -> Unit): SmartSwipeRefresh =
    pullWith(onRefresh, onLoadMore)

private fun View.pullWith(onRefresh: (SmartSwipeRefresh) -> Unit, onLoadMore: ((SmartSwipeRefresh) -> Unit)?): SmartSwipeRefresh {
    val handle = SmartSwipeRefresh()
    val layout = pullLayout() ?: return handle
    layout.setOnRefreshListener {
        onRefresh(handle)
        // The load goes on in the caller's coroutine; the spinner only acknowledges the pull.
        layout.isRefreshing = false
    }
    layout.onLoadMore = onLoadMore?.let { load -> { load(handle) } }
    return handle
}

/** The refresh layout around this view, put in its place on first use; null without a parent. */
private fun View.pullLayout(): PullLayout? {
    (parent as? PullLayout)?.let { return it }
    val parent = parent as? ViewGroup ?: return null
    val index = parent.indexOfChild(this)
    val params = layoutParams
    parent.removeViewAt(index)
    val layout = PullLayout(context)
    layout.setColorSchemeColors(ThemeCache.primary)
    layout.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    parent.addView(layout, index, params)
    return layout
}

private class PullLayout(context: Context) : SwipeRefreshLayout(context) {
    var onLoadMore: (() -> Unit)? = null
    private var loadedThisGesture = false

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        super.onNestedScrollAccepted(child, target, axes, type)
        if (type == ViewCompat.TYPE_TOUCH) loadedThisGesture = false
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        // Scrolling down that the list could not take means its end has been reached.
        if (dyUnconsumed > 0 && !loadedThisGesture && !isRefreshing) {
            loadedThisGesture = true
            onLoadMore?.invoke()
        }
    }
}
