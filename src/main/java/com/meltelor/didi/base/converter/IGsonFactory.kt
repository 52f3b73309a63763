/*
 * Retrofit converter factory that looks up a Gson TypeAdapter for each requested response type and
 * wraps it in IResponseBodyConverter. Instances come only from create(), which uses a lenient Gson
 * by default.
 */
package com.meltelor.didi.base.converter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 括号里面的 gson 有默认化配置，当然你也可以外部传递进来
 * 此为转换器工厂类，将自身的数据解析转换器传递进来返回给Retrofit
 */
class IGsonFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // The type is non-null-asserted, so a null type throws before any adapter is looked up.
        val adapter = gson.getAdapter(TypeToken.get(type!!))// get() 的泛型是 Type 类型
        return IResponseBodyConverter(gson, adapter)// adapter是TypeAdapter，是Gson对JSON数据解析的能力封装类
    }

    companion object {
        // 可以在compaion中以create()形式获取factory实例
        fun create(gson: Gson? = GsonBuilder().setLenient().create()): IGsonFactory {
            // An explicit null argument fails here rather than later inside the converter.
            if (gson == null) {
                throw NullPointerException("gson == null")
            }
            return IGsonFactory(gson)
        }
    }
}
