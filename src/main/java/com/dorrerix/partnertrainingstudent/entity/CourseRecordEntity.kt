/*
 * Describes one course record; statusEnum maps the raw status Int through CourseStatus.fromValue
 * and is recomputed on every read.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CourseRecordEntity(
    val id: String = "",
    val read: Boolean = true,
    val startTime: Long = 0,
    val status: Int = 0,
    val teacherDTO: TeacherEntity = TeacherEntity(),
){
    val statusEnum get() = CourseStatus.fromValue(status)
}
