/*
 * Describes a version record with number, url, type and description; f_title is private without a
 * getter, strings default to null and type to 0.
 */
package com.meltelor.didi.bean

import java.io.Serializable

class VersionBean : Serializable {

    val fVersionNo: String?
        get() = f_version_no
    private val f_version_no: String?=null
    val fUrl: String?
        get() = f_url
    private val f_url: String?=null
    private val f_title: String?=null
    val fType: Int
        get() = f_type
    private val f_type:Int=0
    val fDesc: String?
        get() = f_desc
    private val f_desc: String?=null
}
