/*
 * Shows a pull-to-refresh, paged list of orders of one type and opens a follow-up screen when an
 * order is tapped. newInstance stores the type in the arguments. setupAdapter reads it back,
 * creates the presenter, shows the loading state and calls reload. Each requestPage asks the
 * presenter to load orders, while getParams exposes type, page and pageSize as request values.
 * Results come back through showPage, which hides the status view, or showError, which shows the
 * no-data state.
 */
package com.meltelor.didi.ui.fragment.order

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.meltelor.didi.R
import com.meltelor.didi.base.fragment.SimpleRefreshRecyclerFragment
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.OrderBean
import com.meltelor.didi.net.utils.HostManager
import com.meltelor.didi.presenter.order.OrderListContract
import com.meltelor.didi.presenter.order.OrderListPresenter
import com.meltelor.didi.provider.OrderProvider
import com.meltelor.didi.ui.activity.loan.LoanActivity
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter

class OrderFragment : SimpleRefreshRecyclerFragment<OrderBean>(), OrderListContract.View {
    private var orderType: String? = "0"
    private var presenter: OrderListContract.Presenter? = null

    companion object {
        fun newInstance(type: String): OrderFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment = OrderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getParams(): Map<String, Any> {
        val params = HashMap<String, Any>()
        // Throws if the arguments held no "type", because setupAdapter overwrites the "0" default
        // with getString's result.
        params["type"] = orderType!!
        params["start"] = page
        params["limit"] = pageSize
        return params
    }

    override fun setupAdapter(adapter: HeaderFooterAdapter) {
        // Must run before any requestPage call, since requestPage dereferences presenter with !!.
        orderType = arguments!!.getString("type")
        presenter = OrderListPresenter(this)
        view!!.findViewById<StatusView>(R.id.status_view).setErrorType(StatusView.STATE_LOADING)
        reload()
    }

    override fun getContext(): Context {
        return getHostActivity()
    }

    override fun getHostActivity(): FragmentActivity {
        return super.getHostActivity()!!
    }

    override fun showPage(mode: Int, data: List<OrderBean>?) {
        view!!.findViewById<StatusView>(R.id.status_view).setErrorType(StatusView.STATE_HIDDEN)
        // Mode 1 appends a further page and mode 0 replaces the list. Any other mode only hides
        // the status view.
        if(mode == 1) {
            appendData(data.orEmpty())
        }else if (mode == 0) {
            showData(data)
        }
    }

    /**
     * The message is ignored, so every error looks the same as an empty list.
     */
    override fun showError(msg: String) {
        view!!.findViewById<StatusView>(R.id.status_view).setErrorType(StatusView.STATE_NO_DATA)
    }

    override fun setupRecyclerView(context: Context, recyclerView: RecyclerView, adapter: HeaderFooterAdapter) {
        adapter.register(OrderBean::class.java,OrderProvider(getContext(),object: OrderProvider.OnItemClickListener{
            override fun onItemClick(bean: OrderBean) {
                // Unlisted statuses do nothing on tap. Status "80" opens the native loan screen
                // only when the stored user has a non-empty uid, and sends everyone else to login.
                when(bean.status){
                    "170"->{startLoanWeb(bean,HostManager.instance.getPayStep2Url())}
                    "80"->{if(!getStoredUser().uid.isEmpty()){startLoan(bean)}else{LoginActivity.start(context)}}
                    "180"->{startLoanWeb(bean,HostManager.instance.getPayStep2Url())}
                    "175"->{startLoanWeb(bean,HostManager.instance.getPayStep2Url())}
                    "200"->{startLoanWeb(bean,HostManager.instance.getPayStep2Url())}
                    "90","99","100","101","110","161","169"->{startLoanWeb(bean,HostManager.instance.getOrderDetailUrl())}
                }
            }
        }))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_loan_refresh_recycler
    }

    override fun requestPage(page: Int, pageSize: Int) {
        presenter!!.loadOrders(loadState)
    }

    private fun startLoan(bean: OrderBean?  ){
        // A null bean or an empty appid skips the launch.
        val appId =if(bean==null )"" else bean.appid
        if (!TextUtils.isEmpty(appId)) {
            LoanActivity.launch(context, appId!!)
        }
    }

    private fun startLoanWeb(bean: OrderBean?,host:String){
        if(bean!=null&&!TextUtils.isEmpty(host)){
            // The page URL is host plus orderNo, e.g. "h/" and "42" give "h/42". Any null appid,
            // productName, amount or term throws.
            LoanWebActivity.start(activity!!,LoanWebBean(host+bean.orderNo,bean.appid!!,bean.productName!!,bean.applicationAmount!!,bean.applicationTerm!!))
        }
    }
}
