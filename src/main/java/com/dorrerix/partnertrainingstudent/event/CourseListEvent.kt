package com.dorrerix.partnertrainingstudent.event

/**
 * 修改课表
 */
class CourseListEvent
