/*
 * Template for a paged, pull-to-refresh list. initViews wires the adapter, footer, refresh layout
 * and status view, and subclasses fill in the abstract hooks. reload and loadMore compute an
 * offset and call requestPage, and showData and appendData render the first page or append later
 * ones. currentState gates paging: after appendData gets a short page it blocks loadMore until
 * reload resets it. The footer shows either a loading or a no-more indicator, depending on the
 * size of the last page.
 */
package com.meltelor.didi.base.fragment

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.meltelor.didi.R
import com.meltelor.didi.bean.Footer
import com.meltelor.didi.provider.FooterProvider
import com.meltelor.didi.widget.StatusView
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter
import kotlinx.android.synthetic.main.fragment_refresh_recycler.*

/**
 * 下拉刷新的RecyclerView 使用 抽象模板模式
 */
abstract class RefreshRecyclerFragment<M: Any > : BaseFragment() {

    // Records whether the last request was a refresh or a load-more.
    protected var loadState: Int = 0
        private set
    // Zero-based page index; requestPage receives page times pageSize as an offset.
    protected var page: Int = 0
        private set
    protected var adapter: HeaderFooterAdapter? = null
        private set
    protected var footerProvider: FooterProvider? = null
        private set
    // Only the STATE_LOAD_MORE value has an effect here: it makes loadMore return early.
    private var currentState: Int = STATE_REFRESH
    protected var pageSize = 10
        private set

    private var refreshEnabled: Boolean = true
    private var loadMoreEnabled: Boolean = true

    companion object {
        private val STATE_LOAD_MORE = 0x01
        private val STATE_REFRESH = 0x00
        private val STATE_ERROR = 0x02
        private val STATE_FOOTER = 0x03

    }

    override fun getContext(): Context? {
        return getHostActivity()
    }

    // Not open, so initViews always adds the footer.
    protected fun hasFooter(): Boolean {
        return true
    }

    override fun getHostActivity(): FragmentActivity? {
        return super.getHostActivity()
    }


    /**
     * 子类必须重写的方法
     * 在 RecyclerView 初始化完成后回调，子类在此对 adapter 进行注册
     **/
    abstract fun setupAdapter(adapter: HeaderFooterAdapter)

    protected abstract fun createLayoutManager(): RecyclerView.LayoutManager
     override fun initViews() {
        this.adapter = HeaderFooterAdapter()
        val context = context!!
        // 此是到底触发器
        footerProvider = FooterProvider(context, object : FooterProvider.OnNeedLoadMoreListener {
            //重写当需要加载更多事件时接口中需要重写的方法
            override fun onLoadMore() {
                // Paging starts only once the list holds at least one page. With pageSize 10, an
                // itemCount of 10 loads more, while 7 hides the footer.
                if (this@RefreshRecyclerFragment.adapter!!.itemCount >= pageSize) {
                    this@RefreshRecyclerFragment.loadMore()
                    this@RefreshRecyclerFragment.footerProvider!!.setFooterVisible(true)
                } else {
                    this@RefreshRecyclerFragment.footerProvider!!.setFooterVisible(false)
                }
            }
        })

        // showNoMore 是在数据没超出一页的时候展示没有更多信息
        footerProvider!!.showNoMore()
        // 判断是否需要添加底部提示布局
        if (hasFooter()) {
            val footer = Footer()
            // 将尾部的布局数据和类型通过 adapter 的对应管理类进行关联
            adapter!!.addFooter(footer, footerProvider!!)
        }

        //设置刷新组件样式
        refresh_layout.setProgressViewOffset(false, -20, 80)
        refresh_layout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refresh_layout.isEnabled = true

        //初始化recyclerView
        recycler_view.setHasFixedSize(true)
        recycler_view.setAdapter(adapter)
        recycler_view.setLayoutManager(createLayoutManager())
        // Subclasses receive the view with the adapter and layout manager already set.
        setupRecyclerView(context, recycler_view, adapter!!)

        //设置下拉刷新监听(该库进行了二次封装，直接进行回调
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                this@RefreshRecyclerFragment.reload()
            }
        })

        //初始隐藏状态层
        status_view.errorType = StatusView.STATE_HIDDEN
        //点击状态层时显示加载中并重新加载
        status_view.setOnLayoutClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                status_view.errorType = StatusView.STATE_LOADING
                this@RefreshRecyclerFragment.reload()
            }
        })

        // Runs last, after the footer is registered, so subclass item types are added to an
        // adapter that already holds its footer.
        this.setupAdapter(adapter!!)
    }



    protected abstract fun setupRecyclerView(context: Context, recyclerView: RecyclerView, adapter: HeaderFooterAdapter)

    protected fun reload() {
        if (!refreshEnabled) {
            return
        }

        loadState = STATE_REFRESH
        page = 0
        // The offset is always 0, so a refresh restarts from the first page whatever was loaded
        // before.
        requestPage(page * pageSize, pageSize)
        // Any value other than STATE_LOAD_MORE here lets loadMore run again after an earlier short
        // page.
        currentState = STATE_FOOTER


    }

    protected fun loadMore() {
        if (!loadMoreEnabled) {
            return
        }
        if (currentState == STATE_LOAD_MORE) {
            return
        }
        // A running pull-to-refresh spinner is stopped before paging.
        if (refresh_layout.isRefreshing) {
            refresh_layout.isRefreshing = false
        }
        loadState = STATE_LOAD_MORE
        page += 1
        // With pageSize 10, after two loadMore calls page is 2 and the offset is 20.
        requestPage(page * pageSize, pageSize)
        currentState = STATE_ERROR
        footerProvider!!.showLoading()
    }

    protected fun showData(list: List<M>?) {
        currentState = STATE_REFRESH
        refresh_layout.isRefreshing = false
        // A null or empty result shows the no-data status instead of rendering.
        if (list != null && list.size > 0) {
            renderItems(list, adapter!!)
        } else {
            status_view.errorType = StatusView.STATE_NO_DATA
        }
    }

    protected fun appendData(items: List<M>) {
        // With pageSize 10, 7 items mark the last page: the footer shows no more and loadMore is
        // blocked. 10 items keep the loading footer.
        if (items.size < pageSize) {
            currentState = STATE_LOAD_MORE
            footerProvider!!.showNoMore()
        } else {
            currentState = STATE_REFRESH
            footerProvider!!.showLoading()
        }
        appendItems(items, adapter!!)
    }

    // The first parameter receives an offset (page times pageSize), not a page index.
    protected abstract fun requestPage(page: Int, pageSize: Int)

    protected abstract fun renderItems(data: List<M>?, adapter: HeaderFooterAdapter)

    protected abstract fun appendItems(data: List<M>, adapter: HeaderFooterAdapter)

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_recycler
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
