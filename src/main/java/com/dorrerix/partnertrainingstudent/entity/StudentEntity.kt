/*
 * Holds one student record as an immutable value in which every field has a non-null default,
 * which the JSON adapter uses for any key the input omits.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudentEntity(
    val avatar: String = "",
    val birthday: String = "",
    val complete: Boolean = false,
    val gender: Int = 0,
    val instrumentId: String = "",
    val instrumentName: String = "",
    val learnTimes: String = "",
    val level: Int = 0,
    val mobile: String = "",
    val name: String = "",
    val studentId: String = ""
)
