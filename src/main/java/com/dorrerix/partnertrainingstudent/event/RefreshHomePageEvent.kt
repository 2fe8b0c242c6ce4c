package com.dorrerix.partnertrainingstudent.event

/**
 * 刷新首页
 */
class RefreshHomePageEvent
