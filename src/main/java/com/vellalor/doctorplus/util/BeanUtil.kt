/*
 * Converts any object to a mutable map by round-tripping it through Gson JSON.
 */
package com.vellalor.doctorplus.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object BeanUtil{

    /**
     * bean 转 map
     */
    fun beanToMap(bean: Any): MutableMap<String, Any> {
        // Gson reads JSON numbers back as Double, so an Int field 3 becomes 3.0.
        val gson = Gson()
        //把需要解析的对象转换成JSON
        val json = gson.toJson(bean)
        //将json字符串转化为Map对象
        return gson.fromJson<Any>(json, object : TypeToken<Map<String, Any>>() {}.type) as MutableMap<String, Any>

    }
}
