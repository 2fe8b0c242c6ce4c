/*
 * Builds H5 page addresses under the server's base address.
 */
package com.dorrerix.partnertrainingstudent.base

import com.dorrerix.network.Network

/**
 * H5页面地址
 */
object H5 {
    /**
     * Recomputed on every read; page("feedback") gives baseUrl + "/h5/feedback".
     */
    private fun page(name: String) = Network.baseUrl + "/h5/" + name

    val FEEDBACK_URL get() = page("feedback")
    val HEAD_TEACHER get() = page("head-teacher")
    val HOW_CLASS get() = page("how-class")
    val INVITE_FRIEND_URL get() = page("invite-friend")
    val INVITE_TEACHER_URL get() = page("invite-teacher")
}
