/*
 * Holds a user's uid, mobile, nickname and head image string, all defaulting to empty.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class UserBean : Serializable {
    val uid = ""
    val mobile = ""
    val nickname = ""
    val headImg: String
        get() = head_img
    private val head_img = ""
}
