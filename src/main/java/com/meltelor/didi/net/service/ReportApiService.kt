/*
 * Posts a data string as a form to /report or /status, and only /report also sends sec_level.
 */
package com.meltelor.didi.net.service

import com.meltelor.didi.base.bean.BaseResult
import com.meltelor.didi.bean.ReportStatus

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportApiService {
    /**
     * Kotlin callers that omit secLevel send sec_level=2, while Java callers must pass it.
     */
    @FormUrlEncoded
    @POST("/report")
    fun report(@Field("data") data: String, @Field("sec_level") secLevel: String = "2"): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/status")
    fun reportStatus(@Field("data") data: String): Observable<BaseResult<ReportStatus>>
}
