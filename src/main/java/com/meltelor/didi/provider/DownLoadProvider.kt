/*
 * Binds one product to a row of the downloads list. It loads the icon with Glide into the logo
 * view, shows the name and the total score formatted to one decimal place, and makes a click on
 * the row root launch the product's app by its package name.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.meltelor.didi.R
import com.meltelor.didi.bean.ProductBean
import com.meltelor.didi.utils.formatOneDecimal
import com.meltelor.didi.utils.launchApp
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

class DownLoadProvider(context: Context) :
    BaseViewProvider<ProductBean>(context, R.layout.item_download) {

    override fun bindData(holder: RecyclerViewHolder, bean: ProductBean) {
        // The same light grey colour fills the icon while it loads and if the load fails.
        // DiskCacheStrategy.RESULT caches the final image rather than the source.
        Glide.with(context)
            .load(bean.icon)
            .placeholder(R.color.color_FFEEEEEE)
            .error(R.color.color_FFEEEEEE)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(holder.getView(R.id.iv_logo_mydownload) as ImageView)
        holder.setText(R.id.tv_name_mydownload, bean.productName)
        holder.setText(R.id.tv_score_mydownload, formatOneDecimal(bean.totalScore!!))

        // The listener captures this bean, so the row launches the package of the product it was
        // last bound to.
        holder.setOnClickListeners(object : View.OnClickListener {
            override fun onClick(v: View?) {
                launchApp(context, bean.packageName!!)
            }
        }, R.id.item)
    }
}
