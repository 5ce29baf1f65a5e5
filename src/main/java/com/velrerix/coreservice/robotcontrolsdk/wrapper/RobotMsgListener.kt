/*
 * Receives one message routed by RobotListenerMap, with its status, response code, error and
 * payload.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

interface RobotMsgListener{


    fun onReceiveMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?)
}
