/*
 * Callback that receives a message by title, with a code, session id and text.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

interface RobotMsgCallback {
    fun onReceiveMsg(title: String, code: Int, sessionId: String?, msg: String?)
}
