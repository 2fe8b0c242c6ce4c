/*
 * Data that Moshi maps to and from one JSON object: four String and two Int properties.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RtcEntity(
    val agoraKey: String,
    val otherUid: Int,
    val roomUuid: String,
    val rtcToken: String,
    val rtmToken: String,
    val uid: Int
)
