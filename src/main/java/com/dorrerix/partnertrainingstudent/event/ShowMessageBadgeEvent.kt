package com.dorrerix.partnertrainingstudent.event

/**
 * 显示未读消息标记
 */
class ShowMessageBadgeEvent
