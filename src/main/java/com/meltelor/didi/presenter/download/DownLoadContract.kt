package com.meltelor.didi.presenter.download

import com.meltelor.didi.base.presenter.IPageView
import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.ProductBean

interface DownLoadContract {
    interface View : IPageView<ProductBean>, IPresenterView {
        /**
         * These are the request fields for loading products, the page number among them.
         */
        val params: Map<String, Any>
    }

    interface Presenter : IPresenter {
        fun loadProducts(page: Int)
    }
}
