/*
 * Describes an instrument by three strings, each empty by default, with Moshi adapter support.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstrumentEntity(
    val description: String = "",
    val id: String = "",
    val name: String = ""
)
