/*
 * Holds the string names of two chassis notifications: pose and soft-switch status.
 */
package com.velrerix.coreservice.robotcontrol.data

object Chassis {
    /**
     * 底盘位姿通知
     */
    const val MSG_NOTIFY_POSE = "notify_chassis_pose"
    /**
     * 通知软开关关机状态
     */
    const val MSG_NOTIFY_POWER_OFF = "notify_soft_switch_status"
}
