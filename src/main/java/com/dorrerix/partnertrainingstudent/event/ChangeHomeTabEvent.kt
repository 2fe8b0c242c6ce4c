/*
 * Carries a tab index used to switch the main screen's pager.
 */
package com.dorrerix.partnertrainingstudent.event

class ChangeHomeTabEvent(
    val position: Int
)
