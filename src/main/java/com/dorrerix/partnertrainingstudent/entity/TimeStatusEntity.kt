/*
 * Moshi-adapted record of one timetable slot: its time, selection status and student, with
 * defaults filling absent JSON fields.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimeStatusEntity(
    val courseRecordId: String = "",
    val status: Int = 0, // 1可以选择，2不能选择，3包含
    val studentDTO: StudentEntity = StudentEntity(),
    val time: Long = 0L,
    val timetableId: String = ""
) {

    /**
     * Named values for comparing against status.
     */
    companion object {
        val SELECT_ABLE = 1
        val SELECT_UNABLE = 2
        val SELECT_HAS = 3
    }

}
