package com.meltelor.didi.presenter.download

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.ProductBean

class DownLoadPresenter(view: DownLoadContract.View) :
        BasePresenter<DownLoadContract.View>(view), DownLoadContract.Presenter {

    /**
     * The request is built from view.params, which carry the view's page number. The argument is
     * only passed back to showPage so the view knows where the results belong. Failures go to
     * showError and are not retried.
     */
    override fun loadProducts(page: Int) {
        AppObservable.wrap(apiService.fetchInstallProducts(buildRequestData(view.params)))
                .bindLifecycle(this)
                .subscribe(object : ApiObserver<List<ProductBean>>() {

                    override fun onSuccess(data: List<ProductBean>) {
                        view.showPage(page, data)
                    }

                    override fun onFailure(message: String) {
                        view.showError(message)
                    }
                })
    }

    override fun releaseResources() {

    }

}
