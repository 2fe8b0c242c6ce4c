package com.dorrerix.network

import org.json.JSONObject

/**
 * Whether the text is a JSON object, e.g. the {"code":0,"data":...} envelope rather than bare data.
 */
fun String.isJSONObject(): Boolean = try {
    JSONObject(this)
    true
} catch (e: Exception) {
    false
}

@JvmName("isJSONObjectText")
fun isJSONObject(content: String): Boolean = content.isJSONObject()
