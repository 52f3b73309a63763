/*
 * Loads voucher pages from one of two endpoints, chosen by type, and fetches an agreement string
 * for the view. Both branches of loadVouchers build the body from the caller's params and bind the
 * request to this presenter. Both send their list or error to the same showPage and showError
 * callbacks, so the view cannot tell which endpoint answered. loadAgreement is independent of the
 * list and reports through its own pair of callbacks.
 */
package com.meltelor.didi.presenter.voucher

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.VoucherBean

class VoucherPresenter(view: VoucherContract.View) :
    BasePresenter<VoucherContract.View>(view),
    VoucherContract.Presenter {
    override fun releaseResources() {
    }

    /**
     * Example: loadVouchers(2, 3, params) calls fetchCoupons and on success shows the list as page
     * 3. loadVouchers(1, 3, params) calls fetchCouponList instead. page is never added to params
     * here.
     */
    override fun loadVouchers(type: Int, page: Int, params: Map<String, @JvmSuppressWildcards Any>) {

        // Only type 2 goes to fetchCoupons. Every other value, including unknown ones, goes to
        // fetchCouponList.
        if (type == 2) {

            AppObservable
                .wrap(apiService.fetchCoupons(buildRequestData(params)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<List<VoucherBean>>() {

                    override fun onSuccess(data: List<VoucherBean>) {
                        view.showPage(page, data)
                    }

                    override fun onFailure(message: String) {
                        view.showError(message)
                    }
                })

        } else {

            AppObservable
                .wrap(apiService.fetchCouponList(buildRequestData(params)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<List<VoucherBean>>() {

                    override fun onSuccess(data: List<VoucherBean>) {
                        view.showPage(page, data)
                    }

                    override fun onFailure(message: String) {
                        view.showError(message)
                    }
                })

        }

    }

    override fun loadAgreement() {

        // The endpoint takes no caller input, so the request body is built from an empty map.
        AppObservable
            .wrap(apiService.fetchCouponJumpUrl(buildRequestData(hashMapOf())))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<String>() {

                // The returned string is passed to showAgreement as it is.
                override fun onSuccess(data: String) {
                    view.showAgreement(data)
                }

                // This goes to showAgreementError, so an agreement failure does not reach the
                // voucher list's error state.
                override fun onFailure(message: String) {
                    view.showAgreementError(message)
                }
            })

    }

}
