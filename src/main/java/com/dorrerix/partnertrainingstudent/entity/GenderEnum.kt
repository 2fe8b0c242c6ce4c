/*
 * Gender constants, each carrying the integer code stored for it.
 */
package com.dorrerix.partnertrainingstudent.entity

/**
 * 性别，value为StudentEntity/TeacherEntity.gender的取值（0为未设置）
 */
enum class GenderEnum(val value: Int) {
    MALE(1),
    FEMALE(2)
}
