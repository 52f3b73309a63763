/*
 * Shows the profile: when isLoggedIn() is true and user is non-null it fills the avatar, nickname
 * and mobile, otherwise those views keep their layout content.
 */
package com.meltelor.didi.ui.activity.mine

import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.widget.GlideRoundTransform
import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, UserInfoActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_user_info

    override fun initViews() {
        setTitle(R.string.personal_information)
        if (isLoggedIn() && user != null) {
            // Glide center-crops headImg, then applies GlideRoundTransform with 100, showing
            // ic_mine_login while loading or on error; RESULT disk caching stores the transformed
            // image.
            Glide.with(this)
                    .load(user.headImg)
                    .transform(CenterCrop(this), GlideRoundTransform(this, 100))
                    .placeholder(R.mipmap.ic_mine_login)
                    .error(R.mipmap.ic_mine_login)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv_head_user)
            tv_edit_nickname_user.text = user.nickname
            tv_edit_phone_user.text = user.mobile
        }
    }
}
