/*
 * Lists push kinds, each with an id string, a description and a role.
 */
package com.dorrerix.partnertrainingstudent.entity

enum class PushType(val typeId: String, val description: String, val role: Int) {
    Invite("1", "手机号添加私家关系申请", 1),
}
