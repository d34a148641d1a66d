package com.brarato.base.utils

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * An in-process event bus on RxJava: [send] posts an event to every current subscriber of its
 * type. Subscriptions tied to an owner with [registerInBus] end together with [unregister].
 */
object Bus {
    val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun send(event: Any) = bus.onNext(event)

    inline fun <reified T : Any> observe(): Observable<T> = bus.ofType(T::class.java)

    /** Keeps [disposable] until [owner] unregisters. */
    fun register(owner: Any, disposable: Disposable) {
        synchronized(subscriptions) {
            subscriptions.getOrPut(owner) { CompositeDisposable() }.add(disposable)
        }
    }

    /** Disposes every subscription kept for [owner]. */
    fun unregister(owner: Any) {
        synchronized(subscriptions) { subscriptions.remove(owner) }?.dispose()
    }
}

fun registerInBus(disposable: Disposable, owner: Any) = Bus.register(owner, disposable)

@JvmName("registerSelfInBus")
fun Disposable.registerInBus(owner: Any) = Bus.register(owner, this)
