/*
 * Turns each emitted BaseResult into a call to onSuccess or onFailure, so subscribers implement
 * only those two. onNext casts the raw item and hands it to handleResult. Code 0 with data goes to
 * onSuccess, and any other code goes to onFailure with the server message. Exceptions, including
 * missing data or a missing message, go through onError, which maps them to localized strings.
 */
package com.meltelor.didi.base.api

import android.content.Context
import com.meltelor.didi.DanaSiklusApp
import com.meltelor.didi.R
import com.meltelor.didi.base.bean.BaseResult
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference
import com.google.gson.JsonSyntaxException
import io.reactivex.observers.DisposableObserver
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class ApiObserver<T> : DisposableObserver<Any>() {

    /**
     * This is delegated to Preference under config_key_user, and the 9010 branch overwrites it
     * with an empty UserBean.
     */
    var user: UserBean by Preference("config_key_user", UserBean())

    override fun onNext(o: Any) {
        @Suppress("UNCHECKED_CAST")
        handleResult(o as BaseResult<T>)
    }

    fun handleResult(t: BaseResult<T>) {
        try {
            val code = t.code
            val msg = t.message
            when (code) {
                // Success
                0 -> t.data?.let { onSuccess(it) } ?: throw NullPointerException()
                // Resets the stored user, then reports the failure like any other code
                9010 -> { user = UserBean(); onFailure(msg?: throw NullPointerException()) }
                else -> onFailure(msg?: throw NullPointerException())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        val mContext: Context = DanaSiklusApp.context

        // A timeout or an HTTP 500 shows the no-network string. The message-less
        // NullPointerException thrown by handleResult falls to the last branch and shows the
        // parsing string.
        if (e is HttpException || e is UnknownHostException || e is ConnectException || e is SocketTimeoutException) {
            onFailure(mContext.getString(R.string.string_error_layout_no_network))
        } else if (e is JsonSyntaxException) {
            onFailure(mContext.getString(R.string.string_error_data_parsing))
        } else {
                onFailure(e.message?: mContext.getString(R.string.string_error_data_parsing))
        }
    }

    override fun onComplete() {
    }

    abstract fun onSuccess(data: T)

    abstract fun onFailure(message: String)
}
