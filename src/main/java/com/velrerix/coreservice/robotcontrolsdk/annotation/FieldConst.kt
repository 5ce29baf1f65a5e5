/*
 * Shared string keys for message fields: title, session id, message, priority and wait time.
 */
package com.velrerix.coreservice.robotcontrolsdk.annotation

/**
* 字段常量
*/
object FieldConst {

    const val TITLE = "title"
    const val SESSION_ID = "sessionId"
    const val MSG = "msg"
    const val PRIORITY = "priority"
    const val WAIT_TIME = "waitTime"
}
