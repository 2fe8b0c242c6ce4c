package com.dorrerix.partnertrainingstudent.entity

import com.squareup.moshi.JsonClass
import com.dorrerix.base.utils.toDateStr

/**
 * 消息
 */
@JsonClass(generateAdapter = true)
data class MessageEntity(
    val description: String = "",
    val extra: String = "",
    /**
     * 消息id
     */
    val messageId: String = "",
    /**
     * 消息时间
     */
    val messageTime: Long = 0L,
    /**
     * 已读未读
     */
    val read: Boolean = false,

    val sendUserId: String = "",
    val title: String = "",
    /**
     * 消息类型
     */
    val type: Int = 0,
) {
    /**
     * 额外数据
     */
    var extraData: MessageExtraEntity? = null

    /**
     * 老师名称
     */
    val teacherName: String
        get() = extraData?.teacherName ?: ""

    /**
     * 头像
     */
    val avatar: String
        get() = extraData?.avatar ?: ""

    /**
     * 展示类型
     */
    val showType: Int
        get() = extraData?.showType ?: 0

    /**
     * 消息时间格式化
     */
    val messageTimeStr: String
        get() = messageTime.toDateStr("yyyy.MM.dd HH:mm")
}
