package com.dorrerix.partnertrainingstudent.event

/**
 * 修改用户信息
 */
class ChangeUserInfoEvent
