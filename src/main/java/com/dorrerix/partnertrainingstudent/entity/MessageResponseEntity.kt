/*
 * Groups a cursor, a list of MessageEntity and a hasMore flag, each defaulted for absent keys.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageResponseEntity(
    val cursor: Int = 0,
    val entries: List<MessageEntity> = emptyList(),
    val hasMore: Boolean = false
)
