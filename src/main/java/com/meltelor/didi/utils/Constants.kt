package com.meltelor.didi.utils

import android.widget.Toast

/**
 * 使用全局变量, 不用再 new 一个了
 */
@JvmField
var toast: Toast? = null
