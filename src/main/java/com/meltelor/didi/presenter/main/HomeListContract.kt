/*
 * Declares the home product list contract: the view shows a banner, pages of products and errors,
 * and supplies the request parameters the presenter sends.
 */
package com.meltelor.didi.presenter.main

import com.meltelor.didi.base.presenter.IPageView
import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.LimitTestBean
import com.meltelor.didi.bean.ProductBean

interface HomeListContract {
    interface View : IPageView<ProductBean>, IPresenterView {
        fun showBanner(data: LimitTestBean)
        fun getRequestParams(): Map<String, Any>
    }

    interface Presenter : IPresenter {
        fun loadBanner()
        fun loadProducts(page: Int)
        fun clickProduct(bean: ProductBean)
    }
}
