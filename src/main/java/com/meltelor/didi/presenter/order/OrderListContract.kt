/*
 * Pairs a paged OrderBean view, which also supplies the request parameters, with a presenter that
 * loads one page at a time.
 */
package com.meltelor.didi.presenter.order

import com.meltelor.didi.base.presenter.IPageView
import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.OrderBean

interface OrderListContract {

    interface View : IPageView<OrderBean>,IPresenterView{
        fun getParams(): Map<String, @JvmSuppressWildcards Any>
    }

    interface Presenter : IPresenter {
        fun loadOrders(page: Int)
    }

}
