/*
 * Shows a paged list of vouchers and acts on taps according to the "type" argument. setupAdapter
 * reads the arguments, creates the presenter and starts a reload; requestPage builds query
 * parameters and asks the presenter for vouchers, which come back through showPage. With type 2
 * the screen is a picker: tapping an item or the unuse layout finishes the host activity with the
 * voucher as a Serializable result. With type 0, tapping a voucher either opens the loan screen
 * directly or first requests an agreement, whose presenter callbacks hide the progress and open
 * it.
 */
package com.meltelor.didi.ui.fragment.voucher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.meltelor.didi.R
import com.meltelor.didi.base.fragment.SimpleRefreshRecyclerFragment
import com.meltelor.didi.bean.VoucherBean
import com.meltelor.didi.presenter.voucher.VoucherContract
import com.meltelor.didi.presenter.voucher.VoucherPresenter
import com.meltelor.didi.provider.VoucherProvider
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.voucher.VoucherActivity
import com.meltelor.didi.utils.isNetworkConnected
import com.meltelor.didi.utils.showToast
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter
import kotlinx.android.synthetic.main.fragment_voucher_refresh_recycler.*
import java.io.Serializable

/**
 * 描述:优惠券列表
 */
class VoucherFragment : SimpleRefreshRecyclerFragment<VoucherBean>(), VoucherContract.View {


    private var presenter: VoucherContract.Presenter? = null
    /**
     * Defaults to 2 and is replaced by the "type" argument in setupAdapter; 2 is picker mode, 0 is
     * use mode, and other values only change the query parameters.
     */
    private var type = 2
    private var appId: String? = null
    /**
     * Holds only the list from the latest showPage call, not everything appended, so
     * findSelectedVoucher searches just that list.
     */
    private var vouchers: List<VoucherBean>? = null

    /**
     * Returns the first voucher whose isSelect is the string "1", or null when the list is null,
     * empty or has no such entry.
     */
    private fun findSelectedVoucher(): VoucherBean? {
        if (vouchers != null && vouchers!!.size > 0) {
            for (voucher in vouchers!!) {
                if ("1" == voucher.isSelect) {
                    return voucher
                }
            }
        }
        return null
    }


    protected override fun initViews() {
        super.initViews()
        layout_unuse_coupon.setOnClickListener {
            // With no selected voucher, finishWithResult returns early, so the click does nothing.
            finishWithResult(VoucherActivity.REFILL_BORROW, findSelectedVoucher())
        }
    }


    override fun getHostActivity(): FragmentActivity {
        // Throws if the fragment is not attached to an activity.
        return super.getHostActivity()!!
    }

    override fun getContext(): Context {
        return getHostActivity()
    }

    override fun getLayoutId(): Int = R.layout.fragment_voucher_refresh_recycler

    override fun setupAdapter(adapter: HeaderFooterAdapter) {

        // Arguments must have been set, as newInstance does, or this throws.
        val bundle = arguments!!
        type = bundle.getInt("type", 2)
        // Type 2 needs appId for requestPage, and only newInstance(appId) supplies it.
        appId = bundle.getString("appId")

        // Must exist before reload(), which leads to requestPage and its presenter!! call.
        presenter = VoucherPresenter(this)

        status_view.setErrorType(StatusView.STATE_LOADING)
        reload()
    }

    override fun showError(msg: String) {
        status_view.setErrorType(StatusView.STATE_NO_DATA)
    }

    override fun showPage(index: Int, data: List<VoucherBean>?) {
        vouchers = data
        status_view.setErrorType(StatusView.STATE_HIDDEN)
        // Index 1 appends to the shown list, index 0 replaces it, and any other index only updates
        // vouchers and the status view.
        if (index == 1) {
            appendData(data.orEmpty())
        } else if (index == 0) {
            showData(data)
        }

        if (type == 2) {
            updateUnuseCouponVisibility()
        }
    }

    private fun finishWithResult(code: Int, voucherBean: VoucherBean?) {
        // A null voucher sets no result and leaves the activity open.
        if (voucherBean == null) {
            return
        }
        val intent = Intent()
        // Throws ClassCastException unless VoucherBean is Serializable at runtime.
        intent.putExtra("voucher", voucherBean as Serializable)
        activity!!.setResult(code, intent)
        activity!!.finish()
    }

    private fun updateUnuseCouponVisibility() {
        val voucher = findSelectedVoucher()
        if (voucher != null) {
            layout_unuse_coupon.visibility = View.VISIBLE
        } else {
            layout_unuse_coupon.visibility = View.GONE
        }
    }

    override fun setupRecyclerView(context: Context, recyclerView: RecyclerView, adapter: HeaderFooterAdapter) {
        adapter.register(VoucherBean::class.java, VoucherProvider(getContext(), object : VoucherProvider.OnItemClickListener {
            override fun onItemClick(bean: VoucherBean?) {
                if (type == 2) {
                    // Item clicks return with COUPON_SELECT, while the unuse button returns with
                    // REFILL_BORROW, so the caller can tell them apart.
                    finishWithResult(VoucherActivity.COUPON_SELECT, bean)
                }
                if (type == 0) {
                    // Throws if the provider passes a null bean.
                    onVoucherClicked(bean!!)
                }
            }
        }, type))
    }

    /**
     * Expired vouchers (useStatus 0) only show a toast. Unused ones (isUse 0) with range "0"
     * request the agreement first, and with range "1" open the loan screen for the voucher's own
     * appid. Every other combination does nothing.
     */
    private fun onVoucherClicked(bean: VoucherBean) {
        val range = bean.useRange

        //已过期
        if (bean.useStatus == 0) {
            val context = activity!!
            showToast(context, R.string.out_use_time)
            return
        }

        if (bean.isUse == 0) {
            if ("0" == range) {
                requestAgreement()
            }

            if ("1" == range) {
                val appId = bean.appid!!
                openLoanAndFinish(appId)
                return
            }
        }
    }

    private fun requestAgreement() {
        // Without a network the request is skipped, so no progress is shown.
        if (!isNetworkConnected(activity)) {
            showToast(activity!!,
                    getString(R.string.string_error_layout_no_network))
            return
        }
        // Hidden again by either showAgreement or showAgreementError.
        showActivityProgress()
        presenter!!.loadAgreement()
    }


    /**
     * The activity finishes even when appId is empty, just without launching the loan screen.
     */
    private fun openLoanAndFinish(appId: String) {
        if (!TextUtils.isEmpty(appId)) {
            LoanActivity.launch(activity!!, appId)
        }
        activity!!.finish()
    }

    override fun requestPage(page: Int, pageSize: Int) {
        val params = HashMap<String, Any>()
        // Type 2 queries by appid only. Other types send c_status equal to type, start taken from
        // the fragment's page field, and a fixed limit of 100.
        if (type == 2) {
            params["appid"] = appId!!
        } else {
            params["c_status"] = type
            params["start"] = this.page
            params["limit"] = 100
        }
        presenter!!.loadVouchers(type, loadState, params)
    }

    override fun showAgreement(appId: String) {
        hideActivityProgress()
        openLoanAndFinish(appId)
    }

    override fun showAgreementError(message: String) {
        hideActivityProgress()
        showToast(activity!!, message)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Leaves appId unset, so it suits types other than 2.
         */
        fun newInstance(type: Int): VoucherFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = VoucherFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Leaves type at its default of 2, so this builds the picker screen.
         */
        fun newInstance(appId: String): VoucherFragment {
            val bundle = Bundle()
            bundle.putString("appId", appId)
            val fragment = VoucherFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
