/*
 * Binds one voucher to an item_voucher row. The optional product icon is either loaded or hidden.
 * In displayMode 2 the selection mark is also shown or hidden from isSelect. isUse decides the
 * right panel: 0 shows the value and its caption on a background picked by useRange, while 1 and 2
 * both use the pass background, hide the value and lighten the date. Title, expiry date and
 * description are written for every voucher, and a tap on the item view reports the voucher to the
 * optional listener.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.meltelor.didi.R
import com.meltelor.didi.bean.VoucherBean
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

/**
 * displayMode is fixed for the provider's lifetime; only the value 2 changes how rows bind.
 */
class VoucherProvider(context: Context, private val itemClickListener: OnItemClickListener?, private val displayMode: Int) :
    BaseViewProvider<VoucherBean>(context, R.layout.item_voucher) {

    override fun bindData(holder: RecyclerViewHolder, bean: VoucherBean) {
        val useRange = bean.useRange
        val pidIcon = bean.pidIcon

        val ic_logo_my_coupon = holder.getView<ImageView>(R.id.ic_logo_my_coupon)
        // The icon is gone, not invisible, when pidIcon is null or empty, so the row reserves no
        // space for it.
        if (!TextUtils.isEmpty(pidIcon)) {
            ic_logo_my_coupon.visibility = View.VISIBLE
            Glide.with(context).load(bean.pidIcon).placeholder(R.color.color_FFEEEEEE)
                .error(R.color.color_FFEEEEEE).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(ic_logo_my_coupon)
        } else {
            ic_logo_my_coupon.visibility = View.GONE
        }

        val isUse = bean.isUse
        val layout_right_my_coupon = holder.getView<LinearLayout>(R.id.layout_right_my_coupon)
        val tv_price_my_coupon = holder.getView<TextView>(R.id.tv_price_my_coupon)
        val tv_value_my_coupon = holder.getView<TextView>(R.id.tv_value_my_coupon)
        val tv_date_my_coupon = holder.getView<TextView>(R.id.tv_date_my_coupon)
        val tv_title_my_coupon = holder.getView<TextView>(R.id.tv_title_my_coupon)
        val tv_describe_my_coupon = holder.getView<TextView>(R.id.tv_describe_my_coupon)

        // Mode 2 shows the selection mark
        if (displayMode == 2) {
            val iv_select_choise_coupon = holder.getView<ImageView>(R.id.iv_select_choise_coupon)
            val isSelect = bean.isSelect
            // isSelect is compared as the strings "0" and "1", not as a number or boolean.
            if ("0" == isSelect) {
                iv_select_choise_coupon.visibility = View.GONE
            } else if ("1" == isSelect) {
                iv_select_choise_coupon.visibility = View.VISIBLE
            }
        }

        // Example: isUse 0 with useRange "1" gets the product background and shows butValue above
        // butText in a #333333 date color. isUse 1 or 2 hides both texts and sets the date to
        // #666666.
        if (isUse == 0) {
            if ("0" == useRange) {
                layout_right_my_coupon.setBackgroundResource(R.mipmap.ic_voucher_comm)
            } else if ("1" == useRange) {
                layout_right_my_coupon.setBackgroundResource(R.mipmap.ic_voucher_product)
            }
            tv_price_my_coupon.visibility = View.VISIBLE
            tv_value_my_coupon.visibility = View.VISIBLE
            tv_price_my_coupon.text = bean.butValue
            tv_value_my_coupon.text = bean.butText
            tv_date_my_coupon.setTextColor(Color.parseColor("#333333"))
        } else if (1 == isUse) {
            layout_right_my_coupon.setBackgroundResource(R.mipmap.ic_voucher_pass)
            tv_price_my_coupon.visibility = View.GONE
            tv_value_my_coupon.visibility = View.GONE
            tv_date_my_coupon.setTextColor(Color.parseColor("#666666"))
        } else if (2 == isUse) {
            layout_right_my_coupon.setBackgroundResource(R.mipmap.ic_voucher_pass)
            tv_price_my_coupon.visibility = View.GONE
            tv_value_my_coupon.visibility = View.GONE
            tv_date_my_coupon.setTextColor(Color.parseColor("#666666"))
        }

        // These three fields are written after the isUse branch, whatever its value.
        tv_title_my_coupon.text = bean.title
        tv_date_my_coupon.text = bean.expDate
        tv_describe_my_coupon.text = bean.describe

        holder.setOnClickListeners(View.OnClickListener { itemClickListener?.onItemClick(bean) }, R.id.item)
    }

    /**
     * The parameter is nullable, so implementations must accept null, although this provider
     * always passes the bound voucher.
     */
    interface OnItemClickListener {
        fun onItemClick(bean: VoucherBean?)
    }
}
