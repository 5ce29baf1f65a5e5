/*
 * Shared millisecond timeouts, priority range and control result codes; the negative timeout
 * values act as markers, not durations.
 */
package com.velrerix.coreservice.robotcontrol.data

object RobotConst {

    const val EMPTY_STR = ""
    // 本地返回超时时间
    const val UN_SET_TIMEOUT = -2L

    // 不超时
    const val WAIT_RES_ALWAYS = -1L

    // 发送消息到服务端的超时时间
    const val SEND_TIMEOUT = 12 * 1000L

    // 默认本地返回超时时间
    const val DEFAULT_TIMEOUT = 5 * 1000L

    /**
     * Priorities range from 0 to 100, with 10 as the default.
     */
    const val PRIORITY_MIN = 0

    const val PRIORITY_DEFAULT = 10

    const val PRIORITY_HIGHEST = 100

    const val CRL_SUCCESS = 0

    const val CRL_FAIL = 1

}
