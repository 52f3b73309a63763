/*
 * Anything that offers a lifecycle provider, possibly null, for binding streams.
 */
package com.meltelor.didi.base.rx

interface LifecycleObserver {
    val lifecycleProvider: LifecycleProvider?
}
