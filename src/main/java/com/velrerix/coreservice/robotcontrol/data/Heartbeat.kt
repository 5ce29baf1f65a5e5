/*
 * Holds the request and reply strings of one heartbeat pair.
 */
package com.velrerix.coreservice.robotcontrol.data

/**
 * 心跳
 */
object Heartbeat {
    const val MSG_SEND = "request_heartbeat"
    const val MSG_SEND_RES = "response_heartbeat"
}
