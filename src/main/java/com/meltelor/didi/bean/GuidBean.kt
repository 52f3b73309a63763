/*
 * Holds a single guid string, defaulting to empty, as a serializable value.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class GuidBean : Serializable {
    val guid = ""
}
