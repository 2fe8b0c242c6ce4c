/*
 * Pairs student data with a token that defaults to empty.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginEntity(
    val studentDTO: StudentEntity,
    val token: String = ""
)
