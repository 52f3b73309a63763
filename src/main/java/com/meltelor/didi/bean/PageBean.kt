package com.meltelor.didi.bean

import android.support.v4.app.Fragment

/**
 * 一个 ViewPager 页面: 标题和它的 Fragment
 */
class PageBean(val title: String, val fragment: Fragment)
