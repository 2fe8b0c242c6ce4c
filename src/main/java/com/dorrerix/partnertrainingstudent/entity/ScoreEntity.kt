/*
 * Holds three strings (id, file path and URL), each defaulting to empty.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ScoreEntity(
	var id: String = "",
	var filePath: String = "",
	var url: String = "",
) : Serializable
