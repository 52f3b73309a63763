/*
 * Fills a refreshable list with items of type M on a fast linear layout. A full render replaces
 * the adapter's contents, and an append adds to the end. The host activity supplies the context
 * that the layout manager is built with.
 */
package com.meltelor.didi.base.fragment

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import com.meltelor.didi.widget.recyclerview.SpeedyLinearLayoutManager
import com.meltelor.didi.widget.recyclerview.multitype.HeaderFooterAdapter

abstract class SimpleRefreshRecyclerFragment<M : Any> : RefreshRecyclerFragment<M>() {
    // The host activity serves as the fragment's context.
    override fun getContext(): Context? = getHostActivity()

    override fun getHostActivity(): FragmentActivity? {
        return super.getHostActivity()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return SpeedyLinearLayoutManager(getContext())
    }

    /**
     * Clearing first means a refresh shows only the new data rather than stacking it under the old
     * rows.
     */
    override fun renderItems(data: List<M>?, adapter: HeaderFooterAdapter) {
        adapter.clearItems()
        adapter.addAll(data)
    }

    override fun appendItems(data: List<M>, adapter: HeaderFooterAdapter) {
        adapter.addAll(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
