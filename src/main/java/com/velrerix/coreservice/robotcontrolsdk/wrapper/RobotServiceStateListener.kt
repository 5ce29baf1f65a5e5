/*
 * Callbacks fired when the robot service connects or disconnects.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

interface RobotServiceStateListener {

    fun onConnected()

    fun onDisconnected()
}
