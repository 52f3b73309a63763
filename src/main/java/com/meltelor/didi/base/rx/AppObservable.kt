/*
 * Wraps an observable so it subscribes on the IO scheduler and delivers on the Android main
 * thread. After bindLifecycle, each subscription goes through the observer's lifecycle provider,
 * so it is tracked and ended with the lifecycle.
 */
package com.meltelor.didi.base.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppObservable<T : Any> private constructor(observable: Observable<T>) :
    Observable<T>() {
    private var lifecycleProvider: LifecycleProvider? = null
    private val scheduled: Observable<T>
    override fun subscribeActual(observer: Observer<in T>) {
        // With no provider, including a null one passed through bindLifecycle, the scheduled
        // stream is subscribed to directly and is not tracked.
        if (lifecycleProvider != null) lifecycleProvider!!.bind(scheduled)
            .subscribe(observer) else scheduled.subscribe(observer)
    }

    fun bindLifecycle(observer: LifecycleObserver): AppObservable<T> {
        lifecycleProvider = observer.lifecycleProvider
        return this
    }

    companion object {
    
        fun <T : Any> wrap(observable: Observable<T>): AppObservable<T> {
            return AppObservable(observable)
        }
    }

    init {
        scheduled = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
