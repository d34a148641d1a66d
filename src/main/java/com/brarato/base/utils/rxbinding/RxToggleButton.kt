package com.brarato.base.utils.rxbinding

import android.widget.CompoundButton
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

object RxToggleButton {
    /**
     * The checked state each time the user or code changes it; the state at subscription is not
     * emitted. Disposing removes the listener. The listener is set on the main thread, whichever
     * thread subscribes.
     */
    @JvmStatic
    fun checkedChange(button: CompoundButton): Observable<Boolean> = Observable.create { emitter ->
        button.setOnCheckedChangeListener { _, isChecked -> if (!emitter.isDisposed) emitter.onNext(isChecked) }
        emitter.setDisposable(object : MainThreadDisposable() {
            override fun onDispose() = button.setOnCheckedChangeListener(null)
        })
    }.subscribeOn(AndroidSchedulers.mainThread())
}
