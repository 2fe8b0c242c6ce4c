/* Stand-in for Umeng analytics' MobclickAgent: events are recorded in memory instead of being sent. */
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO }

    /** The events recorded so far: the name, then the value or the map when one was given. */
    val events = mutableListOf<Pair<String, Any?>>()
    var pageMode: PageMode? = null

    fun onEvent(context: Context, name: String) {
        events.add(name to null)
    }

    fun onEvent(context: Context, name: String, value: String) {
        events.add(name to value)
    }

    fun onEvent(context: Context, eventId: String, map: Map<String, String>) {
        events.add(eventId to map)
    }

    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }
}
