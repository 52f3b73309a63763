/*
 * Binds the item_home_header row for a LimitTestBean.FilterWordsBean. It writes a fixed value into
 * the LimitView and restarts the progress-bar frame animation. It also sets a row click that logs
 * an AppsFlyer event, then opens login for a user without a uid, or opens the filter word's
 * jumpUrl in LoanWebActivity for a logged-in user. Login state is checked when the click happens,
 * not when the row is bound.
 */
package com.meltelor.didi.provider

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.meltelor.didi.R
import com.meltelor.didi.bean.LimitTestBean
import com.meltelor.didi.bean.LoanWebBean
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.ui.activity.loan.web.LoanWebActivity
import com.meltelor.didi.ui.activity.user.LoginActivity
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.widget.LimitView
import com.meltelor.didi.widget.recyclerview.multitype.BaseViewProvider
import com.meltelor.didi.widget.recyclerview.multitype.RecyclerViewHolder

class TestLimitProvider(context: Context) :
    BaseViewProvider<LimitTestBean.FilterWordsBean>(context, R.layout.item_home_header) {

    /**
     * Delegated to Preference under the key "config_key_user", with a new UserBean as the default.
     */
    val user: UserBean by Preference("config_key_user", UserBean())

    /**
     * Evaluated on each access, not stored; uid must be non-null, and an empty uid counts as
     * logged out.
     */
    val isLoggedIn: Boolean
        get() = user.uid!!.isNotEmpty()

    override fun bindData(holder: RecyclerViewHolder, bean: LimitTestBean.FilterWordsBean) {
        holder.getView<LimitView>(R.id.loanLimit).setContent("9000000")

        val progressFrame = holder.getView<ImageView>(R.id.iv_progress_bar)
        try {
            // start() has no effect on an AnimationDrawable that is already running, so stop()
            // first makes every bind replay it from the first frame. If the drawable is not an
            // AnimationDrawable, the cast throws and the exception is only printed.
            val frameBall = progressFrame.drawable as AnimationDrawable
            frameBall.stop()
            frameBall.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.setOnClickListeners(View.OnClickListener {
            logAppsFlyerEvent("_testlimit_click")
            if (!isLoggedIn) {
                LoginActivity.start(context)
            } else {
                // A logged-in user whose jumpUrl is empty gets no navigation, though the click
                // event has already been logged.
                if (!TextUtils.isEmpty(bean.jumpUrl)) {
                    LoanWebActivity.start(context, LoanWebBean(bean.jumpUrl!!, "90001", 1))
                }
            }
        }, R.id.ll_item)
    }
}
