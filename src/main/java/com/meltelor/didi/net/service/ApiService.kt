/*
 * Declares the app's main Retrofit endpoints. Each one is a form-encoded POST with a single dscode
 * field, and it returns an RxJava Observable of BaseResult wrapping the typed payload. Retrofit
 * generates the implementation from the annotations, and with an RxJava call adapter the request
 * is sent only when the Observable is subscribed.
 */
package com.meltelor.didi.net.service

import com.meltelor.didi.base.bean.BaseResult
import com.meltelor.didi.bean.GuidBean
import com.meltelor.didi.bean.LimitTestBean
import com.meltelor.didi.bean.OrderBean
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.bean.RedDotBean
import com.meltelor.didi.bean.SmsBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.bean.VersionBean
import com.meltelor.didi.bean.VoucherBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {

    @FormUrlEncoded
    @POST("/didi-device/uuid-data")
    fun fetchDeviceUuid(@Field("dscode") dscode: String): Observable<BaseResult<GuidBean>>

    /**
     * Has the same List<ProductBean> payload type as fetchProducts, so one parsing path serves
     * both and only the URL tells them apart.
     */
    @FormUrlEncoded
    @POST("/didi-install/install-data")
    fun fetchInstallProducts(@Field("dscode") dscode: String): Observable<BaseResult<List<ProductBean>>>

    @FormUrlEncoded
    @POST("/didi-coupons/get-data")
    fun fetchCoupons(@Field("dscode") dscode: String): Observable<BaseResult<List<VoucherBean>>>

    /**
     * Returns the same List<VoucherBean> shape as fetchCoupons, from a separate list path.
     */
    @FormUrlEncoded
    @POST("/didi-coupons/get-list-data")
    fun fetchCouponList(@Field("dscode") dscode: String): Observable<BaseResult<List<VoucherBean>>>

    @FormUrlEncoded
    @POST("/didi-orders/list-data")
    fun fetchOrders(@Field("dscode") dscode: String): Observable<BaseResult<List<OrderBean>>>

    @FormUrlEncoded
    @POST("/didi-rgster/phones-data")
    fun fetchSmsPhones(@Field("dscode") dscode: String): Observable<BaseResult<SmsBean>>

    /**
     * The payload is typed Any, so a caller gets no typed data and can read a result only by
     * casting.
     */
    @FormUrlEncoded
    @POST("/didi-sms/sms-data")
    fun sendSms(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-login/ver-mobile-data")
    fun verifyMobile(@Field("dscode") dscode: String): Observable<BaseResult<UserBean>>

    @FormUrlEncoded
    @POST("/didi-rgster/get-info-data")
    fun fetchRegisterInfo(@Field("dscode") dscode: String): Observable<BaseResult<UserBean>>

    @FormUrlEncoded
    @POST("/didi-login/ver-password-data")
    fun verifyPassword(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-rgster/facebook-data")
    fun registerWithFacebook(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-fcm/get-token-data")
    fun fetchFcmToken(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-product/list-data")
    fun fetchProducts(@Field("dscode") dscode: String): Observable<BaseResult<List<ProductBean>>>

    /**
     * The banner response is parsed into a single LimitTestBean rather than a list.
     */
    @FormUrlEncoded
    @POST("/didi-banner/lists-data")
    fun fetchBanners(@Field("dscode") dscode: String): Observable<BaseResult<LimitTestBean>>

    /**
     * The payload is a bare String rather than a bean.
     */
    @FormUrlEncoded
    @POST("/didi-package/upload-data")
    fun uploadPackage(@Field("dscode") dscode: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("/didi-coupons/cancel-data")
    fun cancelCoupon(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-dot/no-red-data")
    fun fetchRedDotStatus(@Field("dscode") dscode: String): Observable<BaseResult<RedDotBean>>

    @FormUrlEncoded
    @POST("/didi-coupons/select-data")
    fun selectCoupon(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-version/info-data")
    fun fetchVersionInfo(@Field("dscode") dscode: String): Observable<BaseResult<VersionBean>>

    @FormUrlEncoded
    @POST("/didi-statistics/click-data")
    fun postClickStatistics(@Field("dscode") dscode: String): Observable<BaseResult<Any>>

    @FormUrlEncoded
    @POST("/didi-coupons/jump-url-data")
    fun fetchCouponJumpUrl(@Field("dscode") dscode: String): Observable<BaseResult<String>>
}
