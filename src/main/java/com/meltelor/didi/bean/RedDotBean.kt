/*
 * Holds loanNum, an Int count read from private loan_num, default 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class RedDotBean : Serializable {
    val loanNum: Int
        get() = loan_num
    private val loan_num = 0
}
