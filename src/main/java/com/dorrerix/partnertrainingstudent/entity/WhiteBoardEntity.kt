/*
 * Moshi-adapted payload holding one flag: whether the whiteboard has loaded.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WhiteBoardEntity(
    val whiteBoardLoaded: Boolean
)
