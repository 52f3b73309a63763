/*
 * Shows a vertical list of groups, where each row holds its own nested RecyclerView of process
 * steps. setGroups fills the group list. For each visible row, bindGroup builds a fresh
 * ProcessItemAdapter over that row's step list and routes its clicks back to this adapter's
 * listener. A step click therefore travels from the inner adapter's item view to
 * OnProcessItemClickListener, when one was passed in.
 */
package com.meltelor.didi.ui.activity.loan.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meltelor.didi.R
import com.meltelor.didi.bean.LoanBean

class ProcessAdapter(mContext: Context, listener: OnProcessItemClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context = mContext
    /**
     * Set only through the constructor and may be null; when it is null, step clicks are dropped.
     */
    var listener: OnProcessItemClickListener? = listener
        private set
    private val itemGroups = ArrayList<List<LoanBean.ProcessBean>>()

    interface OnProcessItemClickListener {
        fun onProcessItemClick(data: LoanBean.ProcessBean)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindGroup(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createGroupViewHolder(parent, viewType)
    }

    fun createGroupViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_process, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs on every bind, so a recycled row gets a new inner adapter and layout manager each time
     * instead of reusing the old ones, and its inner list is rebuilt from itemGroups[position].
     */
    fun bindGroup(holder: ViewHolder, position: Int) {
        val list = itemGroups[position]
        val adapter = ProcessItemAdapter(context)
        holder.recyclerView.adapter = adapter
        adapter.addItems(list)
        adapter.setOnItemClickListener(object : ProcessItemAdapter.OnItemClickListener {
            override fun onItemClick(processBean: LoanBean.ProcessBean) {
                if (this@ProcessAdapter.listener != null) {
                    listener!!.onProcessItemClick(processBean)
                }
            }
        })

        holder.recyclerView.layoutManager = LinearLayoutManager(context)
        // Turns off nested scrolling for the inner list, so it does not take part in nested
        // scrolling with the outer list.
        holder.recyclerView.isNestedScrollingEnabled = false
        holder.recyclerView.isFocusable = false

    }

    override fun getItemCount(): Int {
        return itemGroups.size
    }

    /**
     * A null or empty list leaves the current groups in place, yet the view is still told to
     * refresh.
     */
    fun setGroups(list: List<List<LoanBean.ProcessBean>>?) {
        if (list != null && list.size > 0) {
            itemGroups.clear()
            itemGroups.addAll(list)
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView

        init {
            recyclerView = itemView.findViewById(R.id.loan_item_process)
        }
    }
}
