/*
 * Presenter contract that exposes a lifecycle provider and receives stop and destroy calls.
 */
package com.meltelor.didi.base.presenter

import com.meltelor.didi.base.rx.LifecycleObserver

interface IPresenter : LifecycleObserver {
    fun onStop()
    fun onDestroy()
}
