/*
 * Declares one asynchronous odometry query that completes with a Float or a CodeException.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException

/**
 * 里程查询
 */
interface IOdomService {

    fun getOdom(): AsyncTask<Float, CodeException>

}
