/*
 * Hosts a single DownLoadFragment: initViews logs a view event, sets the title and adds a new
 * fragment instance into the R.id.fragment container.
 */
package com.meltelor.didi.ui.activity.mine

import android.content.Context
import android.content.Intent
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.ui.fragment.download.DownLoadFragment
import com.meltelor.didi.utils.logAppsFlyerEvent

class DownLoadActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DownLoadActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_download
    override fun initViews() {
        logAppsFlyerEvent("_view_my_download")
        setTitle(R.string.my_download)
        val fragment = DownLoadFragment.newInstance()
        // The add is committed without a back stack entry, so Back leaves the activity instead of
        // removing the fragment.
        val trans = supportFragmentManager.beginTransaction()
        trans.add(R.id.fragment, fragment)
        trans.commit()
    }
}
