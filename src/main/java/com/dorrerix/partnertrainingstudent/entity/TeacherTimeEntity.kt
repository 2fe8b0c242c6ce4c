/*
 * Pairs a Long date with a list of time statuses, both defaulted.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TeacherTimeEntity(
    val date: Long = 0,
    val statusList: List<TimeStatusEntity> = ArrayList()
)
