/*
 * Binds one loan order to a row of the item_order layout. bindData looks up each view from the
 * holder and fills in the product logo, name, status text, amount and term. It then shows or hides
 * the optional lines (guide, expiry, VIP, coupon, dot and due time) depending on whether the order
 * supplies them. The status string drives two separate choices: which due-time text and colors
 * appear, and which background the status label gets. Each optional view is set to visible in one
 * branch and gone in the other, so a holder that is bound again does not keep the previous order's
 * visibility.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.meltelor.didi.R
import com.meltelor.didi.bean.OrderBean
import com.meltelor.didi.utils.formatPrice
import com.meltelor.didi.utils.getFormattedString
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

/**
 * itemClickListener may be null, and then taps on a row do nothing.
 */
class OrderProvider(context: Context, private val itemClickListener: OnItemClickListener?) :
    BaseViewProvider<OrderBean>(context, R.layout.item_order) {

    override fun bindData(holder: RecyclerViewHolder, bean: OrderBean) {
        val iv_logo_my_loan = holder.getView<ImageView>(R.id.iv_logo_my_loan)
        val tv_name_my_loan = holder.getView<TextView>(R.id.tv_name_my_loan)
        val tv_status_my_loan = holder.getView<TextView>(R.id.tv_status_my_loan)
        val tv_money_my_loan = holder.getView<TextView>(R.id.tv_money_my_loan)
        val tv_time_my_loan = holder.getView<TextView>(R.id.tv_time_my_loan)
        val layout_due_time_my_loan = holder.getView<RelativeLayout>(R.id.layout_due_time_my_loan)
        val tv_due_time_my_loan = holder.getView<TextView>(R.id.tv_due_time_my_loan)
        val tv_title_due_time_my_loan = holder.getView<TextView>(R.id.tv_title_due_time_my_loan)
        val tv_loan_my_loan = holder.getView<TextView>(R.id.tv_loan_my_loan)
        val tv_dot_my_loan = holder.getView<TextView>(R.id.tv_dot_my_loan)
        val tv_guide_my_loan = holder.getView<TextView>(R.id.tv_guide_my_loan)
        val tv_expiry_my_loan = holder.getView<TextView>(R.id.tv_expiry_my_loan)
        val tv_vip_my_loan = holder.getView<TextView>(R.id.tv_vip_my_loan)

        // The logo loads from bean.icon, and the same color resource fills the view while loading
        // and after a failed load. RESULT caches the transformed image on disk rather than the
        // source.
        Glide.with(context).load(bean.icon).placeholder(R.color.color_FFEEEEEE)
            .error(R.color.color_FFEEEEEE).diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(iv_logo_my_loan)
        val statusText = bean.statusText
        val coupon = bean.coupon
        tv_name_my_loan.text = bean.productName


        // The label is always assigned, so a null or empty statusText clears whatever text the
        // view held before.
        tv_status_my_loan.text = if (TextUtils.isEmpty(statusText)) "" else statusText

        // The guide, expiry and VIP lines follow one pattern: hidden when the field is null or
        // empty, otherwise shown with that field's text.
        if (TextUtils.isEmpty(bean.loanGuide)) {
            tv_guide_my_loan.visibility = View.GONE
        } else {
            tv_guide_my_loan.visibility = View.VISIBLE
            tv_guide_my_loan.text = bean.loanGuide
        }

        if (TextUtils.isEmpty(bean.expiryMessage)) {
            tv_expiry_my_loan.visibility = View.GONE
        } else {
            tv_expiry_my_loan.visibility = View.VISIBLE
            tv_expiry_my_loan.text = bean.expiryMessage
        }

        if (TextUtils.isEmpty(bean.vipAuth)) {
            tv_vip_my_loan.visibility = View.GONE
        } else {
            tv_vip_my_loan.visibility = View.VISIBLE
            tv_vip_my_loan.text = bean.vipAuth
        }


        // applicationAmount must not be null. The `!!` throws NullPointerException and this row
        // fails to bind.
        tv_money_my_loan.text = getFormattedString(
            context, R.string.format_amount, bean.applicationAmount!!.formatPrice()
        )
        // applicationTerm must also be non-null; it goes into the format_day string unchanged,
        // with no price formatting.
        tv_time_my_loan.text = getFormattedString(context, R.string.format_day, bean.applicationTerm!!)


        // coupon holds HTML markup, which Html.fromHtml turns into styled text; the emptiness test
        // reads the local copy, which is the same value as bean.coupon.
        if (!TextUtils.isEmpty(coupon)) {
            tv_loan_my_loan.visibility = View.VISIBLE
            tv_loan_my_loan.text = Html.fromHtml(bean.coupon)
        } else {
            tv_loan_my_loan.visibility = View.GONE
        }

        val isDot = bean.isDot
        val loanTime = bean.loanTime
        val overdue = bean.overdue
        // The dot depends only on isDot; loanTime and overdue are read above for the due-time
        // block further down.
        if (isDot) {
            tv_dot_my_loan.visibility = View.VISIBLE
        } else {
            tv_dot_my_loan.visibility = View.GONE
        }

        val status = bean.status
        val refund = bean.refund

        // Status "180" shows the overdue value in red; every other status shows the loan due time
        if ("180" == status) {
            // For example, status "180" with overdue "3" shows "3" under the text_delays title,
            // with both in red. If overdue is empty, the whole due-time row is hidden.
            val realCycle = overdue
            if (!TextUtils.isEmpty(realCycle)) {
                layout_due_time_my_loan.visibility = View.VISIBLE
                tv_due_time_my_loan.text = realCycle
                tv_due_time_my_loan.setTextColor(Color.parseColor("#FF3F3F"))
                tv_title_due_time_my_loan.setTextColor(Color.parseColor("#FF3F3F"))
                tv_title_due_time_my_loan.setText(R.string.text_delays)
            } else {
                layout_due_time_my_loan.visibility = View.GONE
            }
        } else {
            // Both colors and the title are reset here as well as in the red branch, so a holder
            // last bound to a "180" order returns to a dark value and a gray title.
            val realCycle = loanTime
            if (!TextUtils.isEmpty(realCycle)) {
                layout_due_time_my_loan.visibility = View.VISIBLE
                tv_due_time_my_loan.text = realCycle
                tv_due_time_my_loan.setTextColor(Color.parseColor("#333333"))
                tv_title_due_time_my_loan.setTextColor(Color.parseColor("#999999"))
                tv_title_due_time_my_loan.setText(R.string.loan_due_time)
            } else {
                layout_due_time_my_loan.visibility = View.GONE
            }
        }

        // Status badge background by status code
        if (status != null) {
            // Each matched code sets white text and one background drawable. Several codes share a
            // drawable; "100" is the only one using the second yellow drawable, and "180" is the
            // only one using red.
            when (status) {
                "80" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_yellow1_50)
                }
                "90" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_yellow1_50)
                }
                "99" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_yellow1_50)
                }
                "100" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_yellow2_50)
                }
                "101" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_yellow1_50)
                }
                "110" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_gray_50)
                }
                "161" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_gray_50)
                }
                "169" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_gray_50)
                }
                "170" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_green_50)
                }
                "180" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_red_50)
                }
                "200" -> {
                    tv_status_my_loan.setTextColor(Color.parseColor("#FFFFFF"))
                    // Under "200", refund 0 selects the blue background, and any other refund
                    // value selects the green one, the same drawable as "170".
                    if (0 == refund) {
                        tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_blue_50)
                    } else {
                        tv_status_my_loan.setBackgroundResource(R.drawable.share_bg_loan_green_50)
                    }
                }
            }
        }
        // The listener is attached again on every bind, so a tap reports the order currently bound
        // to this holder rather than an earlier one.
        holder.setOnClickListeners(View.OnClickListener { itemClickListener?.onItemClick(bean) }, R.id.item)
    }

    /**
     * Callback that receives the order whose row was tapped.
     */
    interface OnItemClickListener {
        fun onItemClick(bean: OrderBean)
    }
}
