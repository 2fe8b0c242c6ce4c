/*
 * Describes one selectable time slot: its label, selection flags and timetable id, all mutable.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeEntity(
    var time: String = "",
    var isSelect: Boolean = false,
    var canSelect: Boolean = false,
    var timetableId: String = "",
)
