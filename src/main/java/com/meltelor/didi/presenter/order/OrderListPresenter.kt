/*
 * Fetches one page of orders through apiService and hands either the list or the error message
 * back to the view.
 */
package com.meltelor.didi.presenter.order

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.OrderBean

class OrderListPresenter(view: OrderListContract.View) :
    BasePresenter<OrderListContract.View>(view),
    OrderListContract.Presenter {

    override fun releaseResources() {
    }

    override fun loadOrders(page: Int) {

        // The request body comes only from view.getParams(). The page argument is not sent; it
        // only labels the result passed to showPage.
        AppObservable
            .wrap(apiService.fetchOrders(buildRequestData(view.getParams())))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<List<OrderBean>>() {

                override fun onSuccess(data: List<OrderBean>) {
                    view.showPage(page, data)
                }

                override fun onFailure(message: String) {
                    view.showError(message)
                }
            })

    }

}
