/*
 * Describes one coupon: id, icon, title, description, expiry, usage range, button text and value,
 * plus selection and use flags. Most strings are nullable and default to null, while isUse and
 * useStatus are Ints defaulting to 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class VoucherBean : Serializable {
    val couponId: String?
        get() = coupon_id
    private val coupon_id: String? = null
    val pidIcon: String?
        get() = pid_icon
    private val pid_icon: String? = null
    val title: String? = null
    val describe: String? = null
    val expDate: String?
        get() = exp_date
    private val exp_date: String? = null
    val useRange: String?
        get() = use_range
    private val use_range: String? = null
    val butText: String?
        get() = but_text
    private val but_text: String? = null
    val butValue: String?
        get() = but_value
    private val but_value: String? = null
    /**
     * isSelect is a nullable String, not a Boolean, so callers compare its text.
     */
    val isSelect: String?
        get() = is_select
    private val is_select: String? = null
    val appid: String? = null
    val isUse: Int
        get() = is_use
    private val is_use = 0
    val useStatus: Int
        get() = use_status
    private val use_status = 0
}
