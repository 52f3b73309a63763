/*
 * Base for the app's activities. onCreate applies a white status bar, inflates the subclass
 * layout, optionally wires the toolbar, creates the action reporter and then calls initViews and
 * afterInit, in that order. The logged-in user is read and written through a Preference delegate,
 * one loading dialog is held behind a weak reference, and views found by id are cached per
 * activity.
 */
package com.meltelor.didi.base.activity

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import com.meltelor.didi.R
import com.meltelor.didi.base.presenter.IPresenterView
import com.meltelor.didi.bean.UserBean
import com.meltelor.didi.utils.Preference
import com.meltelor.didi.utils.UploadActionsUtils
import com.meltelor.didi.utils.setStatusBarColor
import com.meltelor.didi.widget.dialog.LoadingDialog

import java.lang.ref.WeakReference

abstract class BaseActivity : AppCompatActivity(), IPresenterView {
    //抽象类,只需要实现xml,就可以通过获取视图
    protected abstract fun getLayoutId(): Int

    open fun useToolbar() = true


    private var loadingDialogRef: WeakReference<LoadingDialog>? = null

    /**
     * The user is stored under this key, and an empty UserBean is passed as the default value.
     */
    private val userPreference = Preference("config_key_user", UserBean())

    var user: UserBean by userPreference

    /**
     * A user counts as logged in when the uid is non-empty. The uid is asserted non-null, so a
     * null uid throws instead of returning false.
     */
    fun isLoggedIn(): Boolean {
        return user.uid!!.isNotEmpty()
    }

    override fun getContext(): Context {
        return this
    }

    protected abstract fun initViews()

    private var uploadActionsUtils: UploadActionsUtils? = null

    fun getUploadActionsUtils(): UploadActionsUtils? {
        return uploadActionsUtils
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(this, ContextCompat.getColor(this@BaseActivity, R.color.white), 50)
        // The layout must be set before setupToolbar and initViews, because both look up views
        // inside it.
        setContentView(getLayoutId())
        if (useToolbar()) setupToolbar()
        // The reporter is created before initViews, so subclasses can already use
        // getUploadActionsUtils there. onResume also relies on it being assigned here.
        uploadActionsUtils = UploadActionsUtils(this)
        uploadActionsUtils!!.reportOnCreate(javaClass.simpleName)
        initViews()
        afterInit()
    }

    open fun afterInit() {
    }

    override fun onResume() {
        super.onResume()
        uploadActionsUtils!!.reportOnResume(javaClass.simpleName)
    }


    private fun setupToolbar() {
        // When useToolbar() returns true, the layout is expected to contain R.id.toolbar.
        setSupportActionBar(findView(R.id.toolbar) as Toolbar?)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) arrow just finishes this activity and does not start a parent activity.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun showLoadingDialog() {
        try {
            // A new dialog is built when none exists yet or when the weak reference has already
            // been cleared.
            if (loadingDialogRef == null || loadingDialogRef!!.get() == null) {
                loadingDialogRef = WeakReference(LoadingDialog(this))
            }
            loadingDialogRef!!.get()!!.apply {
                val wrapper = context as ContextWrapper
                // A kept dialog that was built on another activity's context is dismissed if it
                // has a window. It is then replaced with a dialog bound to this activity.
                if (wrapper.baseContext != this@BaseActivity) {
                    if (window != null && window.decorView != null) {
                        dismiss()
                    }
                    loadingDialogRef!!.clear()
                    loadingDialogRef = null
                    loadingDialogRef = WeakReference(LoadingDialog(this@BaseActivity))
                }
            }
            loadingDialogRef!!.get()!!.showIfActive()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun dismissLoadingDialog() {
        if (loadingDialogRef != null && loadingDialogRef!!.get() != null) {
            try {
                val dialog = loadingDialogRef!!.get()!!
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            loadingDialogRef!!.clear()
        }
        // The reference is dropped in every case, so the next showLoadingDialog call builds a
        // fresh dialog.
        loadingDialogRef = null
    }

    protected fun navigateTo(cls: Class<*>) {
        start(this, cls)
    }

    companion object {
        fun start(context: Context, cls: Class<*>) {
            context.startActivity(Intent(context, cls))
        }
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * The id-to-view map is created lazily. The first lookup of an id calls findViewById and
     * stores the result. A null result is stored as well, so a missing id is searched for again on
     * the next call. For example, two calls for R.id.toolbar trigger only one findViewById.
     */
    open fun findView(resid: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var view = viewCache!![resid]
        if (null == view) {
            view = findViewById(resid)
            viewCache!![resid] = view
        }
        return view
    }
}
