/*
 * Shows the home product list, which HomeProvider renders and HomeListPresenter loads, and adds
 * banner headers on top of it. The first load starts only when the persisted config_key_tips_click
 * flag is false; that flag defaults to true. Each time showPage displays a page, it asks the
 * presenter for banner data. The presenter then calls showBanner, which adds one header for each
 * filter word whose jumpType is "2". Item clicks go to presenter.clickProduct.
 */
package com.meltelor.didi.ui.fragment.main

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import com.meltelor.didi.base.fragment.SimpleRefreshRecyclerFragment
import com.meltelor.didi.bean.LimitTestBean
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.presenter.main.HomeListContract
import com.meltelor.didi.presenter.main.HomeListPresenter
import com.meltelor.didi.provider.HomeProvider
import com.meltelor.didi.provider.TestLimitProvider
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter
import kotlinx.android.synthetic.main.fragment_simple_refresh_recycler.*

/**
 * Desc: 首页
 */
class HomeFragment : SimpleRefreshRecyclerFragment<ProductBean>(), HomeListContract.View {

    // This is stored through Preference under config_key_tips_click, so its value persists between
    // runs; when nothing is stored it reads as true, which blocks the automatic load.
    private var tipsClick: Boolean by Preference("config_key_tips_click", true)
    private var testLimitProvider: TestLimitProvider? = null

    private var presenter: HomeListContract.Presenter? = null

    override fun getContext(): Context? {
        return getHostActivity()
    }

    override fun getHostActivity(): FragmentActivity? {
        return super.getHostActivity()
    }

    override fun getRequestParams(): MutableMap<String, Any> {
        return hashMapOf<String, Any>(
                Pair("start", page),
                Pair("limit", pageSize))
    }

    override fun initViews() {
        super.initViews()
        // The header provider is created here because showBanner dereferences it with !!, so
        // initViews must run before any banner arrives.
        testLimitProvider = TestLimitProvider(getHostActivity()!!)
    }

    override fun setupAdapter(adapter: HeaderFooterAdapter) {
        presenter = HomeListPresenter(this)
        // When tipsClick is true, nothing is loaded here and the status view is left as it is;
        // checkAndShowTips is public so it can be called again later.
        checkAndShowTips()
    }

    fun checkAndShowTips() {
        if (!tipsClick) {
            status_view.errorType = StatusView.STATE_LOADING
            reload()
        }
    }


    // Filter words with any jumpType other than "2" are skipped, and a null or empty list adds no
    // headers.
    override fun showBanner(limitTestBean: LimitTestBean) {
        val filterWords = limitTestBean.filterWords
        if (filterWords != null && filterWords.size > 0) {
            filterWords.forEach {
                if ("2" == it.jumpType)
                    adapter!!.addHeader(it,testLimitProvider!!)
            }
        }
    }

    override fun showError(msg: String) {
        status_view.errorType = StatusView.STATE_NO_DATA
    }

    override fun showPage(pageType: Int, data: List<ProductBean>?) {
        status_view.errorType = StatusView.STATE_HIDDEN
        // 1 appends a further page, 0 replaces the list
        when {

            pageType == 1 -> appendData(data.orEmpty())
            pageType == 0 -> showData(data)
        }
        // A banner request follows every page that is shown, whether it was appended or replaced,
        // including pageType values other than 0 and 1.
        presenter!!.loadBanner()
    }

    override fun setupRecyclerView(context: Context, recyclerView: RecyclerView, adapter: HeaderFooterAdapter) {
        adapter.register(ProductBean::class.java, HomeProvider(context, object : HomeProvider.OnItemClickListener {
            override fun onItemClick(bean: ProductBean) {
                // The click listener reads presenter when a click happens, not when the provider
                // is registered, so it only needs setupAdapter to have run before the first click.
                presenter!!.clickProduct(bean)
            }
        }))
    }

    override fun requestPage(pageIndex: Int, count: Int) {
        presenter!!.loadProducts(loadState)
    }
}
