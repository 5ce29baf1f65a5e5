/*
 * Integer execution-status codes: -1 none, 0 success, 1 failure.
 */
package com.velrerix.coreservice.robotcontrol.data

/**
 * 服务推送到客户的工程的对应的执行状态编码
 */
object ResponseCode {

    const val NONE = -1

    const val SUCCESS = 0

    const val FAIL = 1
}
