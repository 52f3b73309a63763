/*
 * Lazily creates one ApiManager aimed at HostManager.instance.getGpUrl() and returns that same
 * instance on every later call.
 */
package com.meltelor.didi.base.api

import android.content.Context
import com.meltelor.didi.net.utils.HostManager

object ReportApiFactory {

    private var instance: ApiManager? = null

    fun getApiManager(context: Context): ApiManager? {
        if (instance == null) {
            synchronized(ApiManager::class.java) {
                if (instance == null) {
                    initInstance(context)
                }
            }
        }
        return instance
    }

    private fun initInstance(context: Context) {
        instance = newApiManager(context)
    }

    /**
     * Only the first caller's context reaches ApiManager, which keeps just its application
     * context.
     */
    private fun newApiManager(context: Context) = ApiManager(
        context, HostManager.instance.getGpUrl())
}
