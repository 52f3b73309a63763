/*
 * Builds the Retrofit instance that subclasses use to create service proxies. Its OkHttp client
 * has 30-second connect and read timeouts, accepts modern TLS or cleartext connections, speaks
 * only HTTP/1.1, and logs full bodies through BaseApiLogger. Responses go through the Gson
 * converter from IGsonFactory and the RxJava2 call adapter.
 */
package com.meltelor.didi.base.api

import android.content.Context
import com.meltelor.didi.base.converter.IGsonFactory
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

abstract class BaseApiManager(context: Context, baseUrl:String) {

    /**
     * Only the application context is kept, and only weakly, so an Activity passed in is not
     * retained.
     */
    private val contextRef = WeakReference(context.applicationContext)

    private val connectTimeout = 30L
    private val readTimeout = 30L


    val retrofit: Retrofit

    init {

        val builder = OkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .connectionSpecs(MutableList(2){if (it==0) ConnectionSpec.MODERN_TLS else ConnectionSpec.CLEARTEXT})
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))


        val loggingInterceptor = HttpLoggingInterceptor(BaseApiLogger)
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

        builder.addInterceptor(loggingInterceptor)

        retrofit = Retrofit.Builder()
                .addConverterFactory(IGsonFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .baseUrl(baseUrl)
                .build()
    }


}
