/*
 * Holds one recommended app card for Moshi JSON decoding, plus a label derived from appUrl.
 */
package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecommendEntity(
    val appName: String = "",
    val appContent: String = "",
    val appVerticalContent: String = "",
    val appIcon: String = "",
    val appVerticalBgImage: String = "",
    val appBgMusic: String = "",
    val appUrl: String = "",
    val cardId: String = "",
    val appType: Int = 0
) {
    /**
     * Maps three specific appUrl values to short labels; any other appUrl, including the empty
     * default, yields null.
     */
    val umengType: String?
        get() {
            return when (appUrl) {
                "com.dorrerix.tuner" -> "tuner"
                "com.dorrerix.metronome" -> "metronome"
                "com.dorrerix.konwrhythm" -> "score"
                else -> null
            }
        }
}
