package com.meltelor.didi.presenter.user

import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.SmsBean

interface UserContract {

    /**
     * The presenter calls dismissLoading before each success or error callback it makes, so those
     * callbacks need not hide loading.
     */
    interface View : IPresenterView {

        fun onSmsSent(data: SmsBean)

        /**
         * Kept apart from onLoginSuccess so the view can tell SMS login from password login.
         */
        fun onSmsLoginSuccess()

        fun dismissLoading()

        fun onLoginSuccess()

        fun onRegisterSuccess()

        fun onResetSuccess()

        fun showError(message: String)
    }

    interface Presenter : IPresenter {
        fun login(hashMap: Map<String, @JvmSuppressWildcards Any>)
        fun register(hashMap: Map<String, @JvmSuppressWildcards Any>)
        fun loginBySms(params: Map<String, @JvmSuppressWildcards Any>)
        fun sendSmsCode(param: Map<String, @JvmSuppressWildcards Any>)
        fun resetPassword(param: Map<String, @JvmSuppressWildcards Any>)
        fun fbVerify(param: Map<String, @JvmSuppressWildcards Any>)
    }

}
