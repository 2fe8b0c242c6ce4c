/*
 * Carries a PushEntity for showing an invite dialog on the main screen.
 */
package com.dorrerix.partnertrainingstudent.event

import com.dorrerix.partnertrainingstudent.entity.PushEntity

class InvitePendingEvent(
    val entity: PushEntity
)
