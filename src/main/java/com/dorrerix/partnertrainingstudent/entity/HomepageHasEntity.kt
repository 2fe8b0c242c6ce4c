/*
 * Holds three home page flags, each false unless given.
 */
package com.dorrerix.partnertrainingstudent.entity

data class HomepageHasEntity(
    val hasAppointmentCourse: Boolean = false,
    val hasAppointmentPlatformCourse: Boolean = false,
    val hasTeachers: Boolean = false
)
