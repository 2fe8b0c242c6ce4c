/*
 * Holds a date and a selection flag, each with a default, so Moshi can fill either missing key.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class DayEntity(
        var date: Date = Date(),
        var isSelect: Boolean = false
)
