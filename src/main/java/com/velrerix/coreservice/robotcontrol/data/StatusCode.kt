/*
 * Callback status codes where SUCCESS is 2 and FAIL is 1, unlike ResponseCode where SUCCESS is 0;
 * codes 4 to 6 name specific failures.
 */
package com.velrerix.coreservice.robotcontrol.data

/**
 * 客户端工程跟服务的对应的执行回调编码
 */
object StatusCode {

    const val NONE = -1

    const val PENDING = 0

    const val SUCCESS = 2

    const val CANCEL = 3

    const val FAIL = 1

    const val FAIL_UN_INIT = 4

    const val FAIL_UN_CONN = 5

    const val FAIL_TIMEOUT = 6
}
