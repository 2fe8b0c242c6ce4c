/*
 * Holds the app key and message secret read by UmengHelper's setup.
 */
package com.dorrerix.partnertrainingstudent.utils.umeng

object UmengConstants {
    const val APP_KEY = "YOUR_UMENG_APP_KEY"
    const val MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
}
