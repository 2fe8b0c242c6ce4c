/*
 * Names course states by integer code 0 to 3; fromValue throws NoSuchElementException for any
 * other code.
 */
package com.dorrerix.partnertrainingstudent.entity

enum class CourseStatus(
        val value: Int
) {
    /**
     * 未开课
     */
    NotStarted(0),
    /**
     * 上课中
     */
    InClass(1),

    /**
     * 已结束
     */
    Done(2),

    /**
     * 已取消
     */
    Cancel(3)
    ;

    companion object {
        fun fromValue(value: Int) = CourseStatus.values().first { it.value == value }
    }
}
