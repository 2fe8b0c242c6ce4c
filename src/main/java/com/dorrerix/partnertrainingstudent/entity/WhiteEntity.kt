/*
 * Moshi-adapted whiteboard room token, uuid and times; lacking defaults, every field must be
 * present when parsed.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhiteEntity(
    val netLessKey: String,
    val startTime: Long,
    val systemTime: Long,
    val whiteRoomToken: String,
    val whiteRoomUuid: String
)
