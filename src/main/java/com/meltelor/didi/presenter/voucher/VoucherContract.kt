/*
 * Pairs a paged VoucherBean view with a presenter that loads vouchers by type and, separately, an
 * agreement text.
 */
package com.meltelor.didi.presenter.voucher

import com.meltelor.didi.base.presenter.IPageView
import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.VoucherBean

interface VoucherContract {

    interface View : IPageView<VoucherBean>,IPresenterView{

        fun showAgreement(agreement: String)

        fun showAgreementError(message: String)
    }

    interface Presenter : IPresenter {
        /**
         * type picks which endpoint serves the list. page only labels the result.
         */
        fun loadVouchers(type: Int, page: Int, params: Map<String, @JvmSuppressWildcards Any>)
        fun loadAgreement()
    }

}
