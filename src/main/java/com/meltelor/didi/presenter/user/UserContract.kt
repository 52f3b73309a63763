/*
 * Declares the login, registration, SMS and password-reset calls the presenter offers, and the
 * callbacks the view receives for each outcome.
 */
package com.meltelor.didi.presenter.user

import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.SmsBean

interface UserContract {

    interface View : IPresenterView {

        fun onSmsTypeChecked(data: SmsBean)

        /**
         * Kept apart from onLoginSuccess so the view can tell a finished registration from a
         * password login.
         */
        fun onRegisterSuccess()

        /**
         * UserPresenter calls this before the success or error callback in each handler whose
         * callbacks have a body, so the view leaves its loading state before it hears the outcome.
         */
        fun dismissLoading()

        fun onLoginSuccess()

        fun onSmsCodeSent()

        fun onResetSuccess()

        fun showError(message: String)
    }

    interface Presenter : IPresenter {
        fun login(hashMap: Map<String, @JvmSuppressWildcards Any>)
        fun sendSmsCode(hashMap: Map<String, @JvmSuppressWildcards Any>)
        fun register(params: Map<String, @JvmSuppressWildcards Any>)
        fun checkSmsType(param: Map<String, @JvmSuppressWildcards Any>)
        fun resetPassword(param: Map<String, @JvmSuppressWildcards Any>)
        fun fbVerify(param: Map<String, @JvmSuppressWildcards Any>)
    }

}
