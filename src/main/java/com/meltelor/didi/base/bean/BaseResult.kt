/*
 * Serializable envelope pairing a response code with optional data and message.
 */
package com.meltelor.didi.base.bean

import java.io.Serializable

class BaseResult<T> : Serializable {
    val code: Int = 0

    val data: T? = null
    val message: String? = null
}
