package com.velrerix.coreservice.robotcontrolsdk.listener

/**
 * 急停状态监听器
 */
interface EmergencyStateListener {
    /**
     * 急停
     */
    fun onEmergencyStop()

    /**
     * 急停释放
     */
    fun releaseEmergencyStop()
}
