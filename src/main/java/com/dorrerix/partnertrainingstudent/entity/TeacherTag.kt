/*
 * Holds one teacher tag name, empty by default, Java-serializable and Moshi-mapped.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TeacherTag(
    val tagName: String = ""
) : Serializable
