/*
 * Upload address, recomputed from Network.baseUrl each time it is read.
 */
package com.dorrerix.partnertrainingstudent.base

import com.dorrerix.network.Network

object Constants {
    /**
     * 文件上传地址
     */
    val UPLOAD_HOST: String
        get() = Network.baseUrl + "/upload"
}
