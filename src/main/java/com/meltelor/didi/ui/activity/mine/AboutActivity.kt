/*
 * Shows the about screen: sets the title, logs a view event through logAppsFlyerEvent, and fills
 * the version label from the app name followed by a fixed version string.
 */
package com.meltelor.didi.ui.activity.mine

import android.content.Context
import android.content.Intent
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.utils.buildPlayStoreUrl
import com.meltelor.didi.utils.getQueryString
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.utils.openLink
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initViews() {
        setTitle(R.string.my_about)
        logAppsFlyerEvent("_view_my_about")
        about_version.text = "${resources.getString(R.string.app_name)} 1.0.1"
        // Tapping rate passes the fixed store listing URL through getQueryString, builds a link
        // from that result with buildPlayStoreUrl, and opens it with openLink.
        tv_rate.setOnClickListener {
            val query = getQueryString("https://play.google.com/store/apps/details?id=com.meltelor.didi")
            openLink(this, buildPlayStoreUrl(this, query))
        }
    }
}
