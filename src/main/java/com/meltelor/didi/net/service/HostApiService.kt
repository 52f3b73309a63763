/*
 * Posts dscode to /didi-url/url-data and receives a URL string wrapped in BaseResult.
 */
package com.meltelor.didi.net.service

import com.meltelor.didi.base.bean.BaseResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HostApiService {
    @FormUrlEncoded
    @POST("/didi-url/url-data")
    fun fetchHostUrl(@Field("dscode") dscode: String): Observable<BaseResult<String>>
}
