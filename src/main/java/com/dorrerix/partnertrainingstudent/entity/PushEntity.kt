/*
 * Holds a push message's six string fields, each defaulting to empty, for Moshi JSON decoding.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushEntity(
    val link: String = "",
    val name: String = "",
    val messageId: String = "",
    val avatar: String = "",
    val url: String = "",
    val pushType: String = "",
)
