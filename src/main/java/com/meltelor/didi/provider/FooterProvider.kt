/*
 * Draws the footer row of a list and drives paging from it. Each bind of the footer asks the
 * listener to load more. The owner then calls showLoading, showNoMore or setFooterVisible to
 * change what the row shows. The three footer views are cached in fields when a holder is created,
 * so these calls act on the most recently created footer holder.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.meltelor.didi.R
import com.meltelor.didi.bean.Footer
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

class FooterProvider(private val context: Context, private val listener: OnNeedLoadMoreListener?) :
    BaseViewProvider<Footer>(context, R.layout.item_footer) {

    /**
     * Callback invoked every time the footer row is bound.
     */
    interface OnNeedLoadMoreListener {
        fun onLoadMore()
    }

    private var footerLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var footerText: TextView? = null

    /**
     * Keeps the footer views so the show methods can change them later without access to a holder.
     */
    override fun onViewHolderCreated(holder: RecyclerViewHolder) {
        footerLayout = holder.getView(R.id.footer_item) as LinearLayout
        progressBar = holder.getView(R.id.progressBar) as ProgressBar
        footerText = holder.getView(R.id.footer) as TextView
    }

    /**
     * The Footer bean's content is not read here. Binding alone triggers onLoadMore, once per
     * bind.
     */
    override fun bindData(holder: RecyclerViewHolder, bean: Footer) {
        listener!!.onLoadMore()
    }

    fun showLoading() {
        // Does nothing until onViewHolderCreated has set the footer views.
        if (null == footerText) {
            return
        }
        footerText!!.visibility = VISIBLE
        progressBar!!.visibility = VISIBLE
        footerText!!.text = context.getString(R.string.loading)
    }

    /**
     * Hides the spinner and leaves only the no-more text visible. Like showLoading, it does
     * nothing before the views are cached.
     */
    fun showNoMore() {
        if (null == footerText) {
            return
        }
        footerText!!.visibility = VISIBLE
        progressBar!!.visibility = GONE
        footerText!!.text = context.getString(R.string.no_more)
    }

    fun setFooterVisible(visible: Boolean) {
        // Ignored until onViewHolderCreated has stored the footer layout.
        if (null == footerLayout) {
            return
        }
        footerLayout!!.visibility = if (visible) VISIBLE else GONE
    }
}
