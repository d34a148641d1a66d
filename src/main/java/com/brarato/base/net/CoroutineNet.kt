/*
 * Launches coroutines in a lifecycle owner's scope with a shared error handler, optionally shows a
 * loading dialog for the job's lifetime, and lets callers attach error callbacks that read codes
 * and messages the handlers stored.
 */
package com.brarato.base.net

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.brarato.base.widget.dialog.Loading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// 默认错误提供处理
fun LifecycleOwner.network(block: suspend CoroutineScope.() -> Unit): Job {
    // The job is cancelled with the owner's lifecycle, and uncaught failures go to
    // NetErrorHandler.
    return lifecycleScope.launch(NetErrorHandler, block = block)
}

fun FragmentActivity.loading(
    show: Boolean = true,
    block: suspend CoroutineScope.() -> Unit
): Job {
    val ldg: Loading? = if (show) Loading.show(this) else null
    val job = network(block)
    // Runs on success, failure or cancellation, so the dialog is dismissed however the job ends.
    job.invokeOnCompletion {
        ldg?.dismiss()
    }
    return job
}

/**
 * The callback reads whatever NetErrorHandler currently holds; it fires for any non-null
 * completion cause, including cancellation.
 */
fun Job.onError(onError: (code: String, error: String) -> Unit): Job {
    invokeOnCompletion {
        if (it != null) {
            onError.invoke(NetErrorHandler.code, NetErrorHandler.msg)
        }
    }
    return this
}

/**
 * Same as onError but reads the values that FaradayErrorHandler stored.
 */
fun Job.onFaradayError(onError: (code: String, error: String) -> Unit): Job {
    invokeOnCompletion {
        if (it != null) {
            onError.invoke(FaradayErrorHandler.code, FaradayErrorHandler.msg)
        }
    }
    return this
}
