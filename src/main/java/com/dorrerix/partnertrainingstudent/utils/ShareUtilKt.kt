/*
 * Builds a WeChat web-page share that invites someone to the app, using the app name and current
 * user's name for title and description and the logo bitmap as thumbnail.
 */
@file:JvmName("ShareUtilKt")

package com.dorrerix.partnertrainingstudent.utils

import android.content.Context
import android.graphics.BitmapFactory
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.wechat.WXShare

/**
 * The separate JVM name keeps this Java-friendly form from clashing with the extension below,
 * which compiles to the same static signature.
 */
@JvmName("wxInviteShareFrom")
fun wxInviteShare(context: Context, url: String) = context.wxInviteShare(url)

fun Context.wxInviteShare(url: String) {
    val appName = getString(R.string.app_name)
    val title = "@${(UserUtil.getUser()?.name)} 小朋友邀请你加入$appName"
    val description = "下载${appName}，线上真人一对一陪练工具>>>"
    val thumb = BitmapFactory.decodeResource(resources, R.drawable.logo)
    WXShare.shareWeb(
        webPageUrl = url,
        title = title,
        description = description,
        thumb = thumb,
    )
}
