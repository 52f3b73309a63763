/*
 * The view a presenter binds to: a lifecycle owner whose context may be null.
 */
package com.meltelor.didi.base.presenter

import android.arch.lifecycle.LifecycleOwner
import android.content.Context

interface IPresenterView : LifecycleOwner {
    fun getContext(): Context?
}
