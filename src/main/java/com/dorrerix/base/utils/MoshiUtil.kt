package com.dorrerix.base.utils

import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue

object MoshiUtil {

    inline fun <reified T> toJson(t: T):String {
        return Moshi.Builder().build().adapter(T::class.java).toJson(t)
    }

    inline fun <reified T> fromJson(json: String):T? {
        return Moshi.Builder().build().adapter(T::class.java).fromJson(json)
    }

    inline fun <reified T> getList(key: String): List<T> {
        // Items are stored as JSON joined by line breaks, which Moshi's compact JSON never holds
        // (inside strings they are escaped); an empty stored value returns an empty list.
        return BaseValue[key, ""].run {
            if (isEmpty()) {
                return emptyList()
            }
            ArrayList<T>().apply {
                split("\n").forEach {
                    //过滤解析结果为null的项
                    MoshiUtil.fromJson<T>(it)?.run {
                        add(this)
                    }
                }
            }
        }
    }

    inline fun <reified T> saveList(key: String, list: List<T>) {
        BaseValue.save(key, list.joinToString("\n"){
            MoshiUtil.toJson(it)
        })
    }

}
