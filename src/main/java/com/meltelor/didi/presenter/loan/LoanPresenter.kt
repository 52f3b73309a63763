/*
 * Each loan request passes the caller's map through buildRequestData, wraps the call with
 * AppObservable and binds it to this presenter's lifecycle. Success goes to one view callback and
 * failure to showError. Credit queries use loanApiService, while coupon actions use apiService. No
 * fields are added to the map here.
 */
package com.meltelor.didi.presenter.loan

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.LoanBean
import com.meltelor.didi.bean.LoanResultBean

class LoanPresenter(view: LoanContract.View) : BasePresenter<LoanContract.View>(view), LoanContract.Presenter {
    override fun releaseResources() {
    }

    /**
     * Fetches credit info and passes the LoanBean to showLoan; a failure is not retried.
     */
    override fun queryLoan(inMap: MutableMap<String, Any>) {
        AppObservable.wrap(loanApiService.fetchCreditInfo(buildRequestData(inMap)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<LoanBean>() {
                    override fun onSuccess(data: LoanBean) {
                        view.showLoan(data)
                    }

                    override fun onFailure(message: String) {
                        view.showError(message)
                    }
                })
    }

    /**
     * The response is typed Any and ignored; only whether the call succeeded reaches the view.
     */
    override fun applyLoan(type: Int, inMap: MutableMap<String, Any>) {
        // Only 0 selects selectCoupon. Every other type, including negatives, goes to cancelCoupon.
        // Both branches handle success and errors the same way, so the view cannot tell which one
        // was sent.
        if (type == 0) {
            AppObservable.wrap(apiService.selectCoupon(buildRequestData(inMap)))
                    .bindLifecycle(this)
                    .subscribe(object : ApiObserver<Any>() {
                        override fun onSuccess(data: Any) {
                            view.showSubmitSuccess()
                        }

                        override fun onFailure(message: String) {
                            view.showError(message)
                        }
                    })
        } else {
            AppObservable.wrap(apiService.cancelCoupon(buildRequestData(inMap)))
                    .bindLifecycle(this)
                    .subscribe(object : ApiObserver<Any>() {
                        override fun onSuccess(data: Any) {
                            view.showSubmitSuccess()
                        }

                        override fun onFailure(message: String) {
                            view.showError(message)
                        }
                    })
        }
    }

    /**
     * Fetches the credit list as a LoanResultBean for showLoanResult. It shares showError with the
     * other calls, so the view cannot tell from that callback alone which request failed.
     */
    override fun queryLoanResult(inMap: MutableMap<String, Any>) {
        AppObservable.wrap(loanApiService.fetchCreditList(buildRequestData(inMap)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<LoanResultBean>() {
                    override fun onSuccess(data: LoanResultBean) {
                        view.showLoanResult(data)
                    }

                    override fun onFailure(message: String) {
                        view.showError(message)
                    }
                })
    }
}
