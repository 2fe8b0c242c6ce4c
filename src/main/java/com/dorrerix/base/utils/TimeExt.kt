package com.dorrerix.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 毫秒时间戳按pattern格式化
 */
fun Long.toDateStr(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
