/*
 * Carries nullable domain and api strings together; both start as null.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class HostBean : Serializable {
    val domain: String? = null
    val api: String? = null
}
