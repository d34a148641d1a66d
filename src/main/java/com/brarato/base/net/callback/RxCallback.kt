package com.brarato.base.net.callback

import android.app.Activity
import androidx.fragment.app.Fragment
import com.brarato.base.net.NetErrorHandler
import com.brarato.base.widget.dialog.Loading
import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request off the main thread while [provider] lives, with the loading dialog when
 * [showLoading]; the result goes to [onSuccess], an error to NetErrorHandler.
 */
fun <T> Observable<T>.enqueue(
    provider: LifecycleProvider<*>, showLoading: Boolean, onSuccess: (T) -> Unit
) {
    val context = (provider as? Activity) ?: (provider as? Fragment)?.activity
    val loading = if (showLoading && context != null) Loading.show(context) else null
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(provider.bindToLifecycle<T>())
        .doFinally { loading?.dismiss() }
        .subscribe({ onSuccess(it) }, { NetErrorHandler.handleError(it) })
}

fun <T> Observable<T>.enqueue(provider: LifecycleProvider<*>, onSuccess: (T) -> Unit) =
    enqueue(provider, true, onSuccess)
