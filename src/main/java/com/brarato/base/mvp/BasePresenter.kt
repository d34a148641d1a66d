/*
 * Holds the view only through a weak reference, so a presenter that outlives its view does not
 * keep the view alive.
 */
package com.brarato.base.mvp

import com.trello.rxlifecycle3.LifecycleProvider

import java.lang.ref.WeakReference

open class BasePresenter<V>(var provider: LifecycleProvider<*>) {
    private var weakRefView: WeakReference<V>? = null

    private fun isAttach() = weakRefView?.get() != null

    fun attach(view: V) {
        weakRefView = WeakReference(view)
    }

    open fun detach() {
        if (isAttach()) {
            weakRefView?.clear()
            weakRefView = null
        }
    }

    /**
     * Returns null once detached or once the view has been garbage collected.
     */
    fun obtainView(): V? = if (isAttach()) weakRefView?.get() else null

}
