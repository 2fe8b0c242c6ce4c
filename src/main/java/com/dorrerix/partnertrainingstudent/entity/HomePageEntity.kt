/*
 * Holds course records, star teachers and three availability flags; every property has a default,
 * so Moshi fills missing keys.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HomePageEntity(
        val courseRecordList: List<CourseRecordEntity> = listOf(),
        val hasAppointmentCourse: Boolean = false,
        val hasTeachers: Boolean = false,
        val hasAppointmentPlatformCourse: Boolean = false,
        val starTeacherList: List<TeacherEntity> = listOf(),
)
