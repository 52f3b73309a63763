/*
 * Base for presenters bound to a view. At construction it checks the view, builds a lifecycle
 * provider from it and fetches three API services through the view's context. onStop drops the
 * provider's tracked subscriptions, then runs the onAfterStop hook. onDestroy hands cleanup to the
 * subclass. Request bodies are built as JSON from a parameter map, then encrypted.
 */
package com.meltelor.didi.base.presenter

import android.content.Context
import com.meltelor.didi.base.api.ApiFactory
import com.meltelor.didi.base.api.HostApiFactory
import com.meltelor.didi.base.api.LoanApiFactory
import com.meltelor.didi.base.rx.LifecycleProvider
import com.meltelor.didi.net.service.ApiService
import com.meltelor.didi.net.service.HostApiService
import com.meltelor.didi.net.service.LoanApiService
import com.meltelor.didi.net.utils.buildRequestJson
import com.meltelor.didi.net.utils.encryptAes
import com.meltelor.didi.utils.silentLog

abstract class BasePresenter<out V : IPresenterView>(view: V) :
    IPresenter {
    val view: V
    override val lifecycleProvider: LifecycleProvider
    protected val apiService: ApiService
    protected val loanApiService: LoanApiService
    protected val hostApiService: HostApiService
    /**
     * The context is non-null asserted on each read, so it throws whenever the view returns a null
     * context. The init block reads it three times.
     */
    protected val viewContext: Context
        get() = view.getContext()!!

    open fun onAfterStop() {}
    override fun onStop() {
        lifecycleProvider.clearDisposables()
        onAfterStop()
    }

    override fun onDestroy() {
        releaseResources()
    }

    protected abstract fun releaseResources()
    private fun <T> requireNonNull(obj: T?): T {
        if (obj == null) throw NullPointerException("object is null ")
        return obj
    }

    // Serializes the parameters and encrypts the result for sending.
    fun buildRequestData(map: Map<String, Any>): String {
        val requestJson = buildRequestJson(map.toMutableMap())
        val data = encryptAes(requestJson)
        silentLog("requestData+++$requestJson")
        silentLog("data+++$data")
        return data
    }

    init {
        // The view is assigned first because viewContext reads it, and the service lookups below
        // depend on viewContext.
        this.view = requireNonNull(view)
        lifecycleProvider = LifecycleProvider(view)
        apiService = ApiFactory.getApiManager(viewContext)!!.getApiService()
        loanApiService = LoanApiFactory.getApiManager(viewContext)!!.getLoanApiService()
        hostApiService = HostApiFactory.getApiManager(viewContext)!!.getHostApiService()
    }
}
