/*
 * Holds the string names for battery info and battery type messages. MSG_NOTIFY_BATTERY_INFO and
 * MSG_NOTIFY_BATTERY hold the same string, notify_battery_info, so either name matches the same
 * notification.
 */
package com.velrerix.coreservice.robotcontrol.data

object Battery{
    /**
     * 获取电池信息
     */
    const val MSG_GET_BATTERY = "request_get_battery_info"

    /**
     * 获取电池类型
     */
    const val REQUEST_GET_BATTERY_TYPE = "request_get_battery_type"
    /**
     * 设置电池类型
     */
    const val REQUEST_SET_BATTERY_TYPE = "request_set_battery_type"
    /**
     * Only this one response name is defined, and it serves both the get and the set battery-type
     * requests.
     */
    const val RESPONSE_BATTERY_TYPE = "response_battery_type"

    /**
     * 获取电池信息回复
     */
    const val MSG_GET_BATTERY_RES = "response_get_battery_info"
    /**
     * 电池状态变化通知
     */
    const val MSG_NOTIFY_BATTERY_INFO = "notify_battery_info"

    /**
     * 电池状态变化通知
     */
    const val MSG_NOTIFY_BATTERY = "notify_battery_info"
}
