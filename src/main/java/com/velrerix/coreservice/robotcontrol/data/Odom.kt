/*
 * Holds one request and reply string pair, whose strings say get_dbconfig, not odom.
 */
package com.velrerix.coreservice.robotcontrol.data

object Odom {

    /**
     * 获取底层odom缩放值
     */
    const val REQUEST_GET_ODOM = "request_get_dbconfig"

    /**
     * 底层odom缩放值
     */
    const val RESPONSE_GET_ODOM = "response_get_dbconfig"

}
