package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

/**
 * 老师及其所选日期的时段状态
 */
@JsonClass(generateAdapter = true)
data class AppointClassEntity(
    val teacherDTO: TeacherEntity = TeacherEntity(),
    val teacherTimetableDTOList: List<TeacherTimeEntity> = listOf()
)
