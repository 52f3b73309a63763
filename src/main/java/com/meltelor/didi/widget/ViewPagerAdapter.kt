/*
 * Feeds a ViewPager from a fixed list of PageBeans: position i shows page i's fragment and title,
 * and the page count is the list size.
 */
package com.meltelor.didi.widget

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.meltelor.didi.bean.PageBean

/**
 * 每页一个 PageBean, 标题取自 PageBean
 */
class ViewPagerAdapter(fm: FragmentManager, private val pages: List<PageBean>) : FragmentPagerAdapter(fm) {

    /**
     * FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for that
     * position. After a recreation, the restored fragments are used instead.
     */
    override fun getItem(position: Int): Fragment = pages[position].fragment

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].title
}
