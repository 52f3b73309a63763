/*
 * Holds two form POSTs for credit data that each send only dscode. The list path yields a
 * LoanResultBean and the info path yields a LoanBean.
 */
package com.meltelor.didi.net.service

import com.meltelor.didi.base.bean.BaseResult
import com.meltelor.didi.bean.LoanBean
import com.meltelor.didi.bean.LoanResultBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoanApiService {

    @FormUrlEncoded
    @POST("/didi-loan/credit-list-data")
    fun fetchCreditList(@Field("dscode") dscode: String): Observable<BaseResult<LoanResultBean>>

    @FormUrlEncoded
    @POST("/didi-loan/credit-info-data")
    fun fetchCreditInfo(@Field("dscode") dscode: String): Observable<BaseResult<LoanBean>>
}
