/*
 * Loan screen contract: the presenter queries credit info and results or submits a coupon choice.
 * The view gets one callback per kind of success, plus showError for any failure.
 */
package com.meltelor.didi.presenter.loan

import com.meltelor.didi.base.presenter.IPresenter
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.LoanBean
import com.meltelor.didi.bean.LoanResultBean

interface LoanContract {
    interface View : IPresenterView {
        fun showLoan(loanBean: LoanBean)
        fun showLoanResult(bean: LoanResultBean)
        fun showSubmitSuccess()
        fun showError(message: String)
    }

    interface Presenter : IPresenter {
        fun queryLoan(inMap: MutableMap<String, Any>)
        fun queryLoanResult(inMap: MutableMap<String, Any>)
        fun applyLoan(type: Int, inMap: MutableMap<String, Any>)
    }
}
