package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * 老师
 * */
@JsonClass(generateAdapter = true)
data class TeacherEntity(
    val avatar: String = "",
    val birthday: String = "",
    val complete: Boolean = false,
    val education: Int = 0,
    val experiences: Int = 0,
    val gender: Int = 0,
    val identityCard: String = "",
    val mobile: String = "",
    val name: String = "",
    val school: String = "",
    val teacherId: String = "",    // 教师id
    val instrumentName: String = "",     // 教师擅长的乐器
    val profile: String = "",      // 教师简介
    val teacherTagList: MutableList<TeacherTag> = mutableListOf()
) : Serializable
