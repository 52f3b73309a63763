/*
 * Sends every HttpLoggingInterceptor message to silentLog instead of the interceptor's default
 * logger.
 */
package com.meltelor.didi.base.api

import com.meltelor.didi.utils.silentLog
import okhttp3.logging.HttpLoggingInterceptor

object BaseApiLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        silentLog(message)
    }
}
