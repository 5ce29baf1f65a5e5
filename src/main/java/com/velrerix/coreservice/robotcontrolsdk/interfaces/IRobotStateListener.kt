/*
 * Declares callbacks for the robot being connected, disconnecting and fully disconnected.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

interface IRobotStateListener {
    /**
     * 机器人已连接
     */
    fun onRobotConnected()

    /**
     * 机器人正在断开
     */
    fun onRobotDisconnecting()

    /**
     * 机器人已断开
     */
    fun onRobotDisconnected()
}
