/*
 * A serializable course record whose missing JSON keys take the listed defaults. `getDuration`
 * turns the interval type into a display label.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CourseDetailEntity(
  val comment: Boolean = false,
  val commentDTO:CommentEntity=CommentEntity(),
  val id: String = "",
  val musicScoreList: MutableList<ScoreEntity> = ArrayList(),
  val startTime: Long = 0L,
  val status: Int = 0,
  var teacherDTO: TeacherEntity= TeacherEntity(),
  val timeIntervalType: Int = 0,
  val type: Int = 0
) : Serializable {
  /**
   * Type 1 gives the 25-minute label, type 2 the 50-minute label, and any other value gives an
   * empty string.
   */
  fun getDuration(): String {
    return when (timeIntervalType) {
      1 -> "25分钟"
      2 -> "50分钟"
      else -> ""
    }
  }
}
