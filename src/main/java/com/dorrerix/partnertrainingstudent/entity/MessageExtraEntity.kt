/*
 * Holds extra message details; every field has a default, so JSON may leave out any key.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageExtraEntity(
    val courseRecordId: String = "",
    val teacherId: String = "",
    val teacherName: String = "",
    val avatar: String = "",
    var showType: Int = 0
)
