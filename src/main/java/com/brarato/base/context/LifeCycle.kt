/*
 * Keeps a most-recent-first list of live activities, driven by the application's activity
 * lifecycle callbacks. Create, start and resume move the activity to the front, and destroy drops
 * it, so stackTop returns whichever activity last entered one of those states. The object must be
 * registered as the application's lifecycle callbacks for the list to fill.
 */
package com.brarato.base.context

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.ArrayList

@Deprecated("This Class Will be Removed After")
object LifeCycle : Application.ActivityLifecycleCallbacks {

    /**
     * Index 0 is the most recent activity; e.g. creating A then B gives [B, A], and resuming A
     * again gives [A, B].
     */
    private var stack = ArrayList<Activity>()

    /**
     * Throws NoSuchElementException if no activity is in the list yet or all have been destroyed.
     */
    fun stackTop(): Activity = stack.first()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        replaceTopStack(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        replaceTopStack(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        replaceTopStack(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity?.let { stack.remove(it) }
    }

    private fun replaceTopStack(activity: Activity?) {
        activity?.let {
            // Removing first keeps each activity in the list at most once, however many lifecycle
            // callbacks fire for it.
            if (stack.contains(activity)) stack.remove(it)
            stack.add(0, activity)
        }
    }

}
