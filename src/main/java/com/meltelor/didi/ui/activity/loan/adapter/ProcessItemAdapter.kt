/*
 * Renders one group's process steps as rows with an icon, a title and a status button whose look
 * depends on each step's type and click values. Items arrive through addItems, and bindItem maps
 * each ProcessBean onto the row's views. A tap on a row hands that bean to the listener set
 * through setOnItemClickListener. The parent ProcessAdapter creates a new instance per bind and
 * sets the listener right after adding the items.
 */
package com.meltelor.didi.ui.activity.loan.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.meltelor.didi.R
import com.meltelor.didi.bean.LoanBean

class ProcessItemAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    /**
     * Stays null until setOnItemClickListener is called, and taps before then do nothing.
     */
    private var listener: OnItemClickListener? = null
    private val items = ArrayList<LoanBean.ProcessBean>()

    init {
        context = mContext
    }

    fun setOnItemClickListener(mOnItemClickListener: OnItemClickListener) {
        this.listener = mOnItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_process_item, parent, false)
        return ViewHolder(view)
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        // The click handler below captures this item, so a tap reports the bean bound at bind time
        // rather than looking it up again by position.
        val item = items[position]

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener!!.onItemClick(item)
                }
            }
        })

        // A null or empty icon starts no load; otherwise Glide shows the color resource while
        // loading and also when loading fails.
        if (!TextUtils.isEmpty(item.icon)) {
            Glide.with(context)
                    .load(item.icon)
                    .placeholder(R.color.color_FFEEEEEE)
                    .error(R.color.color_FFEEEEEE).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.image)
        }
        holder.titleText.setText(item.title)
        val type = item.type
        val click = item.click
        // type picks the status label and styling, and click picks between a gray variant (0) and
        // an active variant (any other value); a type outside 0..3 changes none of the row's
        // views.
        when (type) {
            // Types 0 and 3 share the same styling and differ only in the label. A nonzero click
            // gives the accent background with the arrow shown, zero gives gray with the arrow
            // hidden, and the status icon is always hidden.
            0 -> {
                if (click == 0) {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
                    holder.arrowIcon.visibility = View.INVISIBLE
                } else {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
                    holder.arrowIcon.visibility = View.VISIBLE
                }
                holder.statusIcon.visibility = View.GONE
                holder.statusText.setText(R.string.certification)
                holder.statusText.setTextColor(Color.parseColor("#FFFFFF"))
            }
            // Example: type 1 with click 1 gives the bordered background, #698BF6 text, both the
            // arrow and the status icon visible, and the done label. With click 0 it falls back to
            // gray, white text, no icons and the certification label.
            1 -> {
                if (click == 0) {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
                    holder.statusText.setTextColor(Color.parseColor("#FFFFFF"))
                    holder.arrowIcon.visibility = View.INVISIBLE
                    holder.statusIcon.visibility = View.GONE
                    holder.statusText.setText(R.string.certification)
                } else {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_border_gray_radius50)
                    holder.statusText.setTextColor(Color.parseColor("#698BF6"))
                    holder.arrowIcon.visibility = View.VISIBLE
                    holder.statusIcon.visibility = View.VISIBLE
                    holder.statusText.setText(R.string.done)
                }
            }
            // The labels are swapped relative to type 1 (done for click 0, certification
            // otherwise), and the arrow is hidden in both cases.
            2 -> {
                if (click == 0) {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
                    holder.statusText.setTextColor(Color.parseColor("#FFFFFF"))
                    holder.statusIcon.visibility = View.GONE
                    holder.statusText.setText(R.string.done)
                } else {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_border_gray_radius50)
                    holder.statusText.setTextColor(Color.parseColor("#698BF6"))
                    holder.statusIcon.visibility = View.VISIBLE
                    holder.statusText.setText(R.string.certification)
                }
                holder.arrowIcon.visibility = View.INVISIBLE
            }
            3 -> {
                if (click == 0) {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
                    holder.arrowIcon.visibility = View.INVISIBLE
                } else {
                    holder.optionLayout.setBackgroundResource(R.drawable.shape_btn_accent_radius50)
                    holder.arrowIcon.visibility = View.VISIBLE
                }
                holder.statusIcon.visibility = View.GONE
                holder.statusText.setText(R.string.input_more)
                holder.statusText.setTextColor(Color.parseColor("#FFFFFF"))
            }

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends to the existing items instead of replacing them; null or empty input adds nothing
     * but still triggers a full refresh.
     */
    fun addItems(list: List<LoanBean.ProcessBean>?) {
        if (list != null && list.size > 0) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up every child view once, when the row is inflated, so bindItem can set them directly.
     * Each ID must exist in item_process_item, or the non-null cast throws.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        private val statusLayout: LinearLayout
        val optionLayout: LinearLayout
        val statusIcon: ImageView
        val statusText: TextView
        val arrowIcon: ImageView
        val titleText: TextView

        init {
            image = itemView.findViewById(R.id.iv_img_loan_item) as ImageView
            statusLayout = itemView.findViewById(R.id.layout_status_loan_item) as LinearLayout
            optionLayout = itemView.findViewById(R.id.layout_option_loan_item) as LinearLayout
            statusIcon = itemView.findViewById(R.id.iv_status_loan_item) as ImageView
            statusText = itemView.findViewById(R.id.tv_status_loan_item) as TextView
            arrowIcon = itemView.findViewById(R.id.iv_arrow_loan_item) as ImageView
            titleText = itemView.findViewById(R.id.tv_title_loan_item) as TextView
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: LoanBean.ProcessBean)
    }

}
