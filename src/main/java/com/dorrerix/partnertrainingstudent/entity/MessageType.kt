/*
 * Lists message kinds, each pairing a showType code, a type group and a description text.
 */
package com.dorrerix.partnertrainingstudent.entity

enum class MessageType(val showType: Int,val type: Int,val description: String) {
    InvitePending(1,1,"邀请-待处理"),
    InvitePassed(2,1,"邀请-已同意"),
    InviteRejected(3,1,"邀请-已拒绝"),
    Appointment(4,2,"预约成功提醒"),
    NoJump(5,3,"无跳转")
}
