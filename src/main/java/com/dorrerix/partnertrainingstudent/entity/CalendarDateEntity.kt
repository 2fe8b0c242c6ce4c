package com.dorrerix.partnertrainingstudent.entity

import java.util.ArrayList
import java.util.Date

/**
 * 日历日数据
 * @param date 时间 默认0时间戳
 * @param isSelect 是否选择了
 * @param isEmpty 空，不展示
 * @param isToday 今天
 * @param isOld 早于今天
 * @param courseRecordList 当日的课程记录
 */
data class CalendarDateEntity(
    var date: Date = Date().apply { time = 0L },
    var isSelect: Boolean = false,
    var isEmpty: Boolean = false,
    var isToday: Boolean = false,
    var isOld: Boolean = false,
    var courseRecordList: MutableList<CourseRecordEntity> = ArrayList()
)
