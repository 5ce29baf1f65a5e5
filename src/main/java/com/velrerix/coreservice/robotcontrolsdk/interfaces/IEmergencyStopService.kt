/*
 * Declares emergency-stop access: a synchronous check of whether the robot is in emergency stop,
 * plus add and remove for EmergencyStateListener callbacks.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrolsdk.listener.EmergencyStateListener

interface IEmergencyStopService {
    /**
     * 是否处于急停
     */
    fun isEmergencyStop(): Boolean

    /**
     * 注册急停监听
     */
    fun addEmergencyListener(listener: EmergencyStateListener)

    /**
     * 取消急停监听
     */
    fun removeEmergencyListener(listener: EmergencyStateListener)
}
