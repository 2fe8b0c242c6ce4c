/*
 * A payload-free event type with no fields to carry.
 */
package com.dorrerix.partnertrainingstudent.event

class RefreshTeacherListEvent
