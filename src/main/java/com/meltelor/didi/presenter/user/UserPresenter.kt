/*
 * Runs each user-account request through apiService and reports the result to the view, building
 * the body from the caller's map with buildRequestData. Every call takes the same path: the API
 * call is wrapped in AppObservable, bound to this presenter with bindLifecycle, then handled by an
 * ApiObserver. On success, login and register also assign the returned UserBean to user before
 * they notify the view. Handlers whose callbacks have a body dismiss loading before their success
 * or error callback.
 */
package com.meltelor.didi.presenter.user

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.SmsBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference

class UserPresenter(view: UserContract.View) :
    BasePresenter<UserContract.View>(view),
    UserContract.Presenter {

    /**
     * Backed by a Preference delegate built with the key "config_key_user" and a new UserBean().
     * Only login and register assign it.
     */
    private var user by Preference("config_key_user", UserBean())

    override fun releaseResources() {
    }

    /**
     * Sends the map to verifyMobile. The returned UserBean is assigned to user before
     * onLoginSuccess is called.
     */
    override fun login(hashMap: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.verifyMobile(buildRequestData(hashMap)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<UserBean>() {

                override fun onSuccess(data: UserBean) {
                    view.dismissLoading()
                    user=data
                    view.onLoginSuccess()
                }

                // Only the message string reaches the view, and user keeps whatever value it held
                // before.
                override fun onFailure(message: String) {
                    view.dismissLoading()
                    view.showError(message)
                }
            })

    }

    /**
     * Sends the map to fetchSmsPhones and passes the SmsBean straight to the view without storing
     * it.
     */
    override fun checkSmsType(param: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.fetchSmsPhones(buildRequestData(param)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<SmsBean>() {

                override fun onSuccess(data: SmsBean) {
                    view.dismissLoading()
                    view.onSmsTypeChecked(data)
                }

                override fun onFailure(message: String) {
                    view.dismissLoading()
                    view.showError(message)
                }
            })

    }

    /**
     * Sends the map to fetchRegisterInfo. Like login, it stores the returned UserBean in user, but
     * it reports through onRegisterSuccess.
     */
    override fun register(params: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.fetchRegisterInfo(buildRequestData(params)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<UserBean>() {

                override fun onSuccess(data: UserBean) {
                    view.dismissLoading()
                    user=data
                    view.onRegisterSuccess()
                }

                override fun onFailure(message: String) {
                    view.dismissLoading()
                    view.showError(message)
                }
            })

    }

    override fun sendSmsCode(hashMap: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.sendSms(buildRequestData(hashMap)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<Any>() {

                // The response body is ignored, and sending the code leaves the stored user
                // unchanged.
                override fun onSuccess(data: Any) {
                    view.dismissLoading()
                    view.onSmsCodeSent()
                }

                override fun onFailure(message: String) {
                    view.dismissLoading()
                    view.showError(message)
                }
            })

    }

    /**
     * Sends the map to verifyPassword. The response body is ignored, and user is left unchanged.
     */
    override fun resetPassword(param: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.verifyPassword(buildRequestData(param)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<Any>() {

                override fun onSuccess(data: Any) {
                    view.dismissLoading()
                    view.onResetSuccess()
                }

                override fun onFailure(message: String) {
                    view.dismissLoading()
                    view.showError(message)
                }
            })

    }

    override fun fbVerify(param: Map<String, @JvmSuppressWildcards Any>) {

        AppObservable
            .wrap(apiService.registerWithFacebook(buildRequestData(param)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<Any>() {

                override fun onSuccess(data: Any) {

                }

                override fun onFailure(message: String) {

                }
            })

    }

}
