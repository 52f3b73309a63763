/*
 * Hands out a Retrofit proxy for each service interface. Every proxy is made from the one Retrofit
 * that BaseApiManager configured, so all services of a manager share its base URL, timeouts,
 * logging and Gson and RxJava2 setup.
 */
package com.meltelor.didi.base.api

import android.content.Context
import com.meltelor.didi.net.service.ApiService
import com.meltelor.didi.net.service.HostApiService
import com.meltelor.didi.net.service.LoanApiService
import com.meltelor.didi.net.service.ReportApiService

class ApiManager(context: Context, baseUrl:String) : BaseApiManager(context, baseUrl) {

    fun getApiService(): ApiService = retrofit.create(ApiService::class.java)

    fun getLoanApiService(): LoanApiService = retrofit.create(LoanApiService::class.java)

    fun getHostApiService(): HostApiService = retrofit.create(HostApiService::class.java)

    fun getReportApiService(): ReportApiService = retrofit.create(ReportApiService::class.java)

}
