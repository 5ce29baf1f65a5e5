/*
 * Logs the delivery common library's version first, then this SDK's own version string at info
 * level.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils

import android.util.Log

class VersionUtils {

    companion object {
        private const val TAG = "VersionUtils"
        fun printVersion() {
            com.velrerix.delivery.common.utils.VersionUtils.printVersion()
            Log.i(TAG, "printVersion() robotcontrolsdk_1.2.6")
        }
    }
}
