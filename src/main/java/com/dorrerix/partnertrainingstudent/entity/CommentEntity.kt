/*
 * Holds one teacher review of a student's work: integer scores for five playing aspects, a text
 * comment, a voice comment with its duration, and a read flag; Serializable lets the whole record
 * travel through Java serialization.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi generates this class's JSON adapter; a field absent from the JSON keeps its default, so a
 * missing read counts as already read.
 */
@JsonClass(generateAdapter = true)
data class CommentEntity(
    //完整度
    val completeness: Int = 0,
    //表现力
    val expressive: Int = 0,
    //指法
    val fingering: Int = 0,
    //针对性音准练习
    val intonation: Int = 0,
    //是否已读
    val read: Boolean = true,
    //针对性节奏练习
    val rhythm: Int = 0,
    //老师点评id
    val teacherCommentId: String = "",
    //老师点评
    val teacherComments: String = "",
    //老师点评语音地址
    val teacherVoiceComments: String = "",
    //老师点评语音时长
    val voiceCommentsDuration: Double = 0.0,

    ): Serializable
