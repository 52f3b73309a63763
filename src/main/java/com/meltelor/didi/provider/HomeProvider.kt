/*
 * Binds a product to a row of the home list. The row shows a rounded, centre-cropped icon, the
 * name, the score to one decimal place, and the amount and rate strings. It also shows an action
 * button whose label and colour depend on the loan type, the loan button state, the cap status and
 * whether the product's package is installed. A click on the row root passes the bean to the
 * optional item listener.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.meltelor.didi.R
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.utils.formatOneDecimal
import com.meltelor.didi.utils.getFormattedString
import com.meltelor.didi.utils.isPackageInstalled
import com.meltelor.didi.widget.GlideRoundTransform
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

class HomeProvider(context: Context, private val itemClickListener: OnItemClickListener?) :
    BaseViewProvider<ProductBean>(context, R.layout.item_home) {

    override fun bindData(holder: RecyclerViewHolder, bean: ProductBean) {
        holder.setText(R.id.tv_name, bean.productName)
        Glide.with(context)
            .load(bean.icon)
            .transform(CenterCrop(context), GlideRoundTransform(context))
            .placeholder(R.color.color_FFEEEEEE)
            .error(R.color.color_FFEEEEEE)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(holder.getView(R.id.iv_logo) as ImageView)
        holder.setText(R.id.tv_score, formatOneDecimal(bean.totalScore!!))
        holder.setText(R.id.tv_amount, getFormattedString(context, R.string.format_amount, bean.priceNew!!))
        // The rate text fills the flower format with interestRate and the localized day word as
        // its second argument.
        holder.setText(
            R.id.tv_flower,
            getFormattedString(context, R.string.format_flower, bean.interestRate!!, context.getString(R.string.day))
        )

        val tv_btn = holder.getView(R.id.tv_btn) as TextView
        val capStatus = bean.capStatus
        val newLoanBtn = bean.newLoanBtn
        val loanType = bean.loanType
        // This is checked once per bind, and both branches below use the result.
        val isInstalled = isPackageInstalled(context, bean.packageName)
        // Loan type "1" picks the button from the loan button state; other types from install state
        if ("1" == loanType) {
            // Worked case: with newLoanBtn 1, capStatus 1 and the package not installed, this sets
            // the reach-limit label, no branch of the chain below matches, and the gray button
            // stays.
            if (1 == newLoanBtn && 1 == capStatus) {
                tv_btn.setText(R.string.reach_limit)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
            }
            // If the package is installed, this replaces the reach-limit label just set, so in
            // this state an installed product shows open on the main colour.
            if (1 == newLoanBtn && 1 == capStatus && isInstalled) {
                tv_btn.setText(R.string.open)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            } else if (1 == newLoanBtn && 0 == capStatus) {
                tv_btn.setText(R.string.take_it_right_away)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            } else if (2 == newLoanBtn) {
                tv_btn.setText(R.string.my_loan)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            } else if (0 == newLoanBtn) {
                tv_btn.setText(R.string.can_not)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
            } else if (3 == newLoanBtn) {
                tv_btn.setText(R.string.borrow_again)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            } else if (4 == newLoanBtn) {
                tv_btn.setText(R.string.complete_info)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            } else if (5 == newLoanBtn) {
                tv_btn.setText(R.string.payment)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            }
        } else {
            // For other loan types, only a capped product that is not installed gets the gray
            // reach-limit button. A capped product that is installed still shows open.
            if (1 == capStatus && !isInstalled) {
                tv_btn.setText(R.string.reach_limit)
                tv_btn.setBackgroundResource(R.drawable.shape_btn_gray_radius50)
            } else {
                if (isInstalled) {
                    tv_btn.setText(R.string.open)
                } else {
                    tv_btn.setText(R.string.download_it)
                }
                tv_btn.setBackgroundResource(R.drawable.shape_btn_main_radius50)
            }
        }

        // With a null listener, the safe call makes a click do nothing.
        holder.setOnClickListeners(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClickListener?.onItemClick(bean)
            }
        }, R.id.item)
    }

    /**
     * Receives the bound product when its row is clicked.
     */
    interface OnItemClickListener {
        fun onItemClick(bean: ProductBean)
    }
}
