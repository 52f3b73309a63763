/*
 * Shows order pages as four tabs, each an OrderFragment created with a string argument from "0" to
 * "3" and paired with a title in a PageBean. The pages go to a ViewPagerAdapter, the TabLayout is
 * bound to the ViewPager, and then each tab gets a custom view whose label colour marks the
 * selected tab. A selection listener keeps those colours in step as the user switches tabs.
 */
package com.meltelor.didi.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.meltelor.didi.R
import com.meltelor.didi.base.activity.BaseActivity
import com.meltelor.didi.bean.PageBean
import com.meltelor.didi.ui.fragment.order.OrderFragment
import com.meltelor.didi.utils.logAppsFlyerEvent
import com.meltelor.didi.widget.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OrderActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_order

    override fun initViews() {
        logAppsFlyerEvent("_view_my_order")
        setTitle(R.string.my_loan_mine)
        // The argument order must match the title order below: "0" for all, "1" for undone, "2"
        // for review, "3" for repayment.
        val fragment0 = OrderFragment.newInstance("0")
        val fragment1 = OrderFragment.newInstance("1")
        val fragment2 = OrderFragment.newInstance("2")
        val fragment3 = OrderFragment.newInstance("3")


        val pages = ArrayList<PageBean>()
        pages.add(PageBean(getString(R.string.loan_all), fragment0))
        pages.add(PageBean(getString(R.string.loan_undone), fragment1))
        pages.add(PageBean(getString(R.string.loan_review), fragment2))
        pages.add(PageBean(getString(R.string.loan_repayment), fragment3))
        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, pages)
        viewpager_voucher.adapter = viewPagerAdapter
        // Binding creates the tabs from the adapter, so it has to run before the loop below, which
        // reads them back with getTabAt.
        tab_voucher.setupWithViewPager(viewpager_voucher)
        // A limit of 4 exceeds the three other pages, so all four fragments stay attached instead
        // of being rebuilt on swipe.
        viewpager_voucher.offscreenPageLimit = 4
        viewpager_voucher.currentItem = 0
        for (i in 0 until pages.size) {
            tab_voucher.getTabAt(i)?.apply {
                setCustomView(R.layout.item_tab)
                val tvTabName = customView!!.findViewById<TextView>(R.id.tv_tab_name)
                tvTabName.text = pages[i].title
                // Tab 0 starts in colorPrimary because currentItem was just set to 0; the other
                // tabs start grey.
                if (i == 0) {
                    tvTabName.setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.colorPrimary))
                } else {
                    tvTabName.setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.color_FF999999))
                }
            }
        }
        tab_voucher.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The non-null assertion relies on the loop above having given every tab a custom
                // view containing tv_tab_name.
                val tvTabName = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                tvTabName.setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.colorPrimary))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tvTabName = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                tvTabName.setTextColor(ContextCompat.getColor(this@OrderActivity, R.color.color_FF999999))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

}
