/*
 * Holds an RtcEntity and a WhiteEntity, decoded together from one JSON object.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomEntity(
    val agora: RtcEntity,
    val netless: WhiteEntity
)
