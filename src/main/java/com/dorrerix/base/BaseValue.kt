/*
 * Keeps app-wide settings in one private SharedPreferences file and exposes the application
 * context to other code. init must run first: context and sp are lateinit, so any read or write
 * before it throws. The generic get picks the typed getter from the runtime type of the default,
 * so the default also fixes the stored type. save does the same on the value's type, and both
 * throw IllegalArgumentException for any other type. The token, push token and log flag wrap these
 * two with fixed keys.
 */
package com.dorrerix.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo

/**
 * 应用设置，存于SharedPreferences；使用前须在Application中调用init
 */
@SuppressLint("StaticFieldLeak")
object BaseValue {

    private const val KEY_TOKEN = "key_token"
    private const val KEY_PUSH_TOKEN = "key_push_token"
    private const val KEY_SHOW_LOG = "key_show_log"

    /**
     * 设备类型
     */
    const val deviceType = "android"

    lateinit var context: Context
        private set
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // Activity for the life of the process.
        this.context = context.applicationContext
        sp = context.getSharedPreferences("base_value", Context.MODE_PRIVATE)
    }

    /**
     * 读取设置，类型由默认值决定（String、Int、Long、Float、Boolean）
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, default: T): T = when (default) {
        is String -> sp.getString(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is Boolean -> sp.getBoolean(key, default)
        else -> throw IllegalArgumentException("unsupported type of $key")
    } as T

    fun save(key: String, value: Any) {
        // The block is Kotlin's scope function. The trailing apply() is the editor's asynchronous
        // write, so an unsupported type throws before anything is written.
        sp.edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> throw IllegalArgumentException("unsupported type of $key")
            }
        }.apply()
    }

    val token: String
        get() = get(KEY_TOKEN, "")

    fun saveToken(token: String) = save(KEY_TOKEN, token)

    /**
     * 推送的设备token
     */
    val pushToken: String
        get() = get(KEY_PUSH_TOKEN, "")

    fun savePushToken(pushToken: String) = save(KEY_PUSH_TOKEN, pushToken)

    val appName: String
        get() = context.packageName

    fun getVersion(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun isDebug(): Boolean = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * 是否打印日志，默认随debug
     */
    val showLog: Boolean
        get() = get(KEY_SHOW_LOG, isDebug())
}
