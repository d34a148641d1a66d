package com.brarato.base.utils.rxbinding

import android.os.Looper
import android.widget.CompoundButton
import io.reactivex.Observable
import io.reactivex.android.MainThreadDisposable

object RxToggleButton {
    /**
     * The checked state each time the user or code changes it; the state at subscription is not
     * emitted. Disposing removes the listener.
     */
    @JvmStatic
    fun checkedChange(button: CompoundButton): Observable<Boolean> = Observable.create { emitter ->
        check(Looper.myLooper() == Looper.getMainLooper()) { "Expected to be called on the main thread" }
        button.setOnCheckedChangeListener { _, isChecked -> if (!emitter.isDisposed) emitter.onNext(isChecked) }
        emitter.setDisposable(object : MainThreadDisposable() {
            override fun onDispose() = button.setOnCheckedChangeListener(null)
        })
    }
}
