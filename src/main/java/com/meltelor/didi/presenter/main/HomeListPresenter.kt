/*
 * Loads the home banner and product pages, and turns a product tap into a loan screen, an app
 * launch, a download link or a web page. Every request is wrapped, bound to this presenter's
 * lifecycle and reported back to the view, and banner and product failures are shown as errors.
 */
package com.meltelor.didi.presenter.main

import android.content.Intent
import android.text.TextUtils

import com.meltelor.didi.base.api.ApiObserver
import com.meltelor.didi.base.presenter.BasePresenter
import com.meltelor.didi.base.rx.AppObservable
import com.meltelor.didi.bean.LimitTestBean
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.main.WebActivity
import com.meltelor.didi.utils.buildPlayStoreUrl
import com.meltelor.didi.utils.getQueryString
import com.meltelor.didi.utils.isPackageInstalled
import com.meltelor.didi.utils.launchApp
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.utils.openLink

class HomeListPresenter(view: HomeListContract.View) :
    BasePresenter<HomeListContract.View>(view), HomeListContract.Presenter {

    override fun loadBanner() {
        val map = mutableMapOf<String, Any>().apply {
            put("banner_type", "1")
        }
        AppObservable.wrap(apiService.fetchBanners(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<LimitTestBean>() {
                override fun onSuccess(data: LimitTestBean) = view.showBanner(data)

                override fun onFailure(message: String) = view.showError(message)
            })
    }

    override fun loadProducts(page: Int) {
        // The page number is not added to these parameters here; it is only passed back with the
        // result to showPage.
        val map = view.getRequestParams()
        AppObservable.wrap(apiService.fetchProducts(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<List<ProductBean>>() {
                override fun onSuccess(data: List<ProductBean>) = view.showPage(page, data)

                override fun onFailure(message: String) = view.showError(message)
            })
    }

    override fun clickProduct(productBean: ProductBean) {
        val context = view.getContext()
        // A loanType of "1" opens the in-app loan screen, but only when appid is non-empty; any
        // other value is handled as an external app.
        if ("1" == productBean.loanType) {
            logAppsFlyerEvent("_click_api_item")
            val appid = productBean.appid
            if (!TextUtils.isEmpty(appid)) {
                LoanActivity.launch(context!!, appid!!)
            }
        } else {
            logAppsFlyerEvent("_details_button_borrow_click")
            logAppsFlyerEvent("_click_cpi_item")
            // An installed package is launched and counted with click type "2". Otherwise the
            // download path runs only when capStatus is not 1, so a capStatus of 1 does nothing
            // after the logged events.
            if (isPackageInstalled(context, productBean.packageName)) {
                launchApp(context!!, productBean.packageName!!)
                statistics("2", productBean.pid)
                logAppsFlyerEvent("_click_cpi_open_item")
            } else if (1 != productBean.capStatus) {
                logAppsFlyerEvent("_click_cpi_down_item")
                val jumpUrl = productBean.jumpUrl
                // Play Store details links are rebuilt from their query string; any other URL,
                // null included, opens in WebActivity.
                if (jumpUrl?.contains("https://play.google.com/store/apps/details") == true) {
                    val query = getQueryString(jumpUrl)
                    openLink(context, buildPlayStoreUrl(context!!, query))
                } else {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("url", jumpUrl)
                    context!!.startActivity(intent)
                }
                statistics("1", productBean.pid)
            }
        }
    }

    private fun statistics(clickType: String, pid: String?) {
        val map = mutableMapOf<String, Any>().apply {
            put("product_type", "1")
            put("click_type", clickType)
            // pid must be non-null, or this throws before any request is sent.
            put("pid", pid!!)
        }
        // Both success and failure are ignored, so a failed statistic never reaches the view.
        AppObservable.wrap(apiService.postClickStatistics(buildRequestData(map)))
            .bindLifecycle(this)
            .subscribe(object : ApiObserver<Any>() {
                override fun onSuccess(data: Any) {}

                override fun onFailure(message: String) {}
            })
    }

    override fun releaseResources() {}

}
