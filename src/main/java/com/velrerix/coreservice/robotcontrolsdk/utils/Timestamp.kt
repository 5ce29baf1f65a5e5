/*
 * Formats epoch milliseconds with a fixed pattern and US locale. It builds a new SimpleDateFormat
 * on every call, so no formatter instance is shared between threads.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Timestamp {

    private const val PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * Epoch milliseconds to the date text sent in request_set_time, in the device's time zone.
     */
    @JvmStatic
    fun transToString(time: Long): String {
        return SimpleDateFormat(PATTERN, Locale.US).format(Date(time))
    }
}
