/*
 * Shows a refreshable, paged list of products rendered by DownLoadProvider, with the loading work
 * handed to DownLoadPresenter. setupAdapter creates the presenter, puts the status view into its
 * loading state and calls reload(). requestPage passes the base class's loadState to the
 * presenter. The presenter answers through showPage or showError, and each of these sets the
 * status view.
 */
package com.meltelor.didi.ui.fragment.download

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import com.meltelor.didi.base.fragment.SimpleRefreshRecyclerFragment
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.presenter.download.DownLoadContract
import com.meltelor.didi.presenter.download.DownLoadPresenter
import com.meltelor.didi.provider.DownLoadProvider
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter
import kotlinx.android.synthetic.main.fragment_simple_refresh_recycler.*

class DownLoadFragment : SimpleRefreshRecyclerFragment<ProductBean>(), DownLoadContract.View {

    // This is null until setupAdapter runs, and requestPage dereferences it with !!, so
    // setupAdapter has to come before any page request.
    private var presenter: DownLoadContract.Presenter? = null

    companion object {
        fun newInstance(): DownLoadFragment {
            val fragment = DownLoadFragment()
            return fragment
        }
    }

    override fun getContext(): Context? {
        return getHostActivity()
    }

    override fun getHostActivity(): FragmentActivity? {
        return super.getHostActivity()
    }

    // This builds a fresh map on each read, so it always carries the current page and pageSize;
    // for example, page 2 with pageSize 20 gives {start=2, limit=20}.
    override val params: Map<String, Any>
        get() =  hashMapOf<String, Any>(
                Pair("start", page),
                Pair("limit", pageSize))

    override fun setupAdapter(adapter: HeaderFooterAdapter) {
        presenter = DownLoadPresenter(this)
        status_view.errorType = StatusView.STATE_LOADING
        reload()
    }

    override fun showError(msg: String) {
        status_view.errorType = StatusView.STATE_NO_DATA
    }

    override fun showPage(pageType: Int, data: List<ProductBean>?) {
        status_view.errorType = StatusView.STATE_HIDDEN
        // 1 appends a further page, 0 replaces the list
        when {
            // A null list is turned into an empty one here, so nothing is appended, while showData
            // below receives data exactly as given. Any other pageType only hides the status view.
            pageType == 1 -> appendData(data.orEmpty())
            pageType == 0 -> showData(data)
        }
    }

    override fun setupRecyclerView(context: Context, recyclerView: RecyclerView, adapter: HeaderFooterAdapter) {
        // The provider gets the host activity through getContext(); the !! throws if the fragment
        // has no host activity at this point.
        adapter.register(ProductBean::class.java, DownLoadProvider(getContext()!!))
    }

    override fun requestPage(pageIndex: Int, count: Int) {
        presenter!!.loadProducts(loadState)
    }
}
