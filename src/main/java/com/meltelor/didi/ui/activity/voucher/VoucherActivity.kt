/*
 * Shows the user's vouchers as VoucherFragment pages in a ViewPager, in one of two layouts chosen
 * by the int "type" extra read in initViews. Type 0 is the default, and it is what startForResult
 * reaches because it sets no type. It shows a single page of available vouchers for the given
 * appId, with the tab bar hidden. Any other type shows two tabs, available and unavailable, built
 * from fragments created with 0 and 1. In that mode each tab gets a custom view whose label colour
 * is set at the start and then kept in step by a selection listener.
 */
package com.meltelor.didi.ui.activity.voucher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.view.View

import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.PageBean
import com.meltelor.didi.ui.fragment.voucher.VoucherFragment
import com.meltelor.didi.utils.setTabMargins
import com.meltelor.didi.widget.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_order.*
import kotlinx.android.synthetic.main.item_tab.view.*

class VoucherActivity : BaseActivity() {

    companion object {
        // Result codes of the voucher page: a voucher chosen, or "unuse" of the selected one
        val COUPON_SELECT = 1001
        val REFILL_BORROW = 1000

        fun start(context: Context, type: Int) {
            val intent = Intent(context, VoucherActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        fun startForResult(activity: Activity, appId: String, requestCode: Int) {
            val intent = Intent(activity, VoucherActivity::class.java)
            intent.putExtra("appId", appId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val pages: ArrayList<PageBean> = arrayListOf()
    private lateinit var pagerAdapter: ViewPagerAdapter
    private lateinit var availableFragment: VoucherFragment
    private lateinit var unavailableFragment: VoucherFragment
    private var type = 0
    private var appId: String? = null

    override fun initViews() {

        setTitle(R.string.my_voucher)
        type = intent.getIntExtra("type", 0)
        appId = intent.getStringExtra("appId")

        // Example: startForResult(activity, id, code) puts only "appId", so getIntExtra returns 0
        // and this branch runs. This branch needs "appId" to be present, and start never sets it.
        if (type == 0) {
            tab_voucher.visibility = View.GONE
            availableFragment = VoucherFragment.newInstance(appId!!)
            pages.add(PageBean(getString(R.string.voucher_available), availableFragment))
            pagerAdapter = ViewPagerAdapter(supportFragmentManager, pages)
            viewpager_voucher.adapter = pagerAdapter
            tab_voucher.setupWithViewPager(viewpager_voucher)
            viewpager_voucher.offscreenPageLimit = 1
        } else {
            tab_voucher.visibility = View.VISIBLE
            availableFragment = VoucherFragment.newInstance(0)
            unavailableFragment = VoucherFragment.newInstance(1)

            pages.add(PageBean(getString(R.string.voucher_available), availableFragment))
            pages.add(PageBean(getString(R.string.voucher_unavail), unavailableFragment))
            pagerAdapter = ViewPagerAdapter(supportFragmentManager, pages)
            viewpager_voucher.adapter = pagerAdapter
            tab_voucher.setupWithViewPager(viewpager_voucher)
            viewpager_voucher.offscreenPageLimit = 2

            // Replaces each default tab view with item_tab and sets its title and colour by index.
            // Tab 0 starts selected, so it gets the primary colour and the other tabs get grey.
            for (i in pages.indices) {
                tab_voucher.getTabAt(i)?.let {
                    it.setCustomView(R.layout.item_tab)

                    assert(it.customView != null)
                    val tabName = it.customView!!.tv_tab_name
                    tabName.text = pages[i].title

                    if (i == 0) {
                        tabName.setTextColor(
                                ContextCompat.getColor(this, R.color.colorPrimary))
                    } else {
                        tabName.setTextColor(
                                ContextCompat.getColor(this, R.color.color_FF999999))
                    }
                }
            }

            // Deferred through post so it runs after initViews returns, not while the tabs are
            // still being set up.
            tab_voucher.post {
                setTabMargins(tab_voucher, 30, 30)
            }

            // The listener below only reacts to later selection changes, so the first tab's
            // starting selected state is set by hand here.
            tab_voucher.getTabAt(0)!!.customView!!.isSelected = true
            tab_voucher.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // A selected tab's label turns the primary colour and the tab it replaced turns
                // grey. This matches the colours given at setup, so exactly one label is
                // highlighted.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tab.customView!!.tv_tab_name.setTextColor(
                            ContextCompat.getColor(this@VoucherActivity, R.color.colorPrimary))
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView!!.tv_tab_name.setTextColor(
                            ContextCompat.getColor(this@VoucherActivity, R.color.color_FF999999))
                }


                // Reselecting the current tab changes nothing, since its colour is already the
                // primary one.
                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })
        }
    }

    // Both modes use the same layout, which must supply tab_voucher and viewpager_voucher.
    override fun getLayoutId(): Int = R.layout.activity_order

}
