/*
 * Wraps one course id string, empty by default, for Moshi JSON conversion.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CourseIdEntity(
    val id: String = "",
)
