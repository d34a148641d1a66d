package com.brarato.base.net

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** The same as [activity].loading(show, block), for code that holds the screen rather than being it. */
@JvmName("loadingIn")
fun loading(activity: FragmentActivity, show: Boolean = true, block: suspend CoroutineScope.() -> Unit): Job =
    activity.loading(show, block)
