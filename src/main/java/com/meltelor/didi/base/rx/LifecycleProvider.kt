/*
 * Ties observables to an Android lifecycle owner through an RxLifecycle provider. It also records
 * each subscription made through bind in a composite, so clearDisposables can dispose them all at
 * once.
 */
package com.meltelor.didi.base.rx

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class LifecycleProvider private constructor(provider: com.trello.rxlifecycle2.LifecycleProvider<Lifecycle.Event>) {
    private val rxProvider: com.trello.rxlifecycle2.LifecycleProvider<Lifecycle.Event>
    private val disposables = CompositeDisposable()
    fun <T> bind(observable: Observable<T>): Observable<T> {
        // doOnSubscribe sits before the lifecycle compose, so each disposable is added as its
        // subscription starts. clear disposes them but leaves the composite usable.
        return observable
            .doOnSubscribe(Consumer { disposable: Disposable -> disposables.add(disposable) })
            .compose(rxProvider.bindToLifecycle())
    }

    fun clearDisposables() {
        disposables.clear()
    }

    constructor(view: LifecycleOwner) : this(AndroidLifecycle.createLifecycleProvider(view))

    init {
        rxProvider = provider
    }
}
