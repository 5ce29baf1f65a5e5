/*
 * String constants naming the request and response titles, property keys and values exchanged with
 * the robot service; most requests pair with a response whose string swaps the request_ prefix for
 * response_.
 */
package com.velrerix.coreservice.robotcontrol.data

object Property {

    const val MSG_GET_PROPERTY = "request_get_property"

    const val MSG_GET_PROPERTY_RES = "response_get_property"

    const val MSG_SET_PROPERTY = "request_set_property"

    const val MSG_SET_PROPERTY_RES = "response_set_property"

    /**
     * 语音推送属性
     */
    const val KEY_PUSH_MODE = "push_mode"

    // 语言

    const val KEY_LANGUAGE = "language"

    /**
     * Values listed with KEY_LANGUAGE, written as lower-case English language names rather than
     * locale codes.
     */
    const val LANG_ZH = "chinese"

    const val LANG_EN = "english"

    const val LANG_KO = "korean"

    const val LANG_JA = "japanese"

    // linux 版本号

    const val KEY_LINUX_VERSION = "linux_version"

    /**
     * Chassis reboot and power-off titles use the bottom_ wording, separate from the chassis_reset
     * titles below, and receivers match on the exact string.
     */
    const val REQUEST_CHASSIS_REBOOT = "request_bottom_set_reset"

    const val RESPONSE_CHASSIS_REBOOT = "response_bottom_set_reset"

    const val REQUEST_CHASSIS_POWER_OFF = "request_bottom_set_power_off"

    const val RESPONSE_CHASSIS_POWER_OFF = "response_bottom_set_power_off"

    const val REQUEST_GET_MODULE_VERSION = "request_get_module_version"

    const val RESPONSE_GET_MODULE_VERSION = "response_get_module_version"

    // 请求重启底盘
    const val REQUEST_RESET_CHASSIS = "request_chassis_reset"

    // 回复底盘重启
    const val RESPONSE_RESET_CHASSIS = "response_chassis_reset"

    // 重启底盘
    const val REQUEST_REBOOT_CHASSIS = "request_chassis_reboot"

    // 设置时间
    const val TCP_REQUEST_SET_TIME = "request_set_time"

    /**
     * Response partner of TCP_REQUEST_SET_TIME under the prefix rule; the TCP_ part appears only
     * in the constant name, not in the string.
     */
    const val TCP_RESPONSE_SET_TIME = "response_set_time"

    // 获取时间
    const val TCP_REQUEST_GET_TIME = "request_get_time"

    const val TCP_RESPONSE_GET_TIME = "response_get_time"

    // 推送服务的运动速度

    const val SPEED_MEAL = "speed" // 粮仓机的速度

    /**
     * Speed key strings differ from their constant names, as SPEED_REVERSAL sends reversal_speed.
     */
    const val SPEED_REVERSAL = "reversal_speed" // 翻炒机的速度

    const val SPEED_PLACIDLY = "placidly_speed" // 定位导航的转身速度

    const val SPEED_CRUISE = "cruise_speed" // 自由巡航的速度

    const val MODE_PLACIDLY = "placidly_mode" // 定位导航的模式 0 刹车直接转  1 走弧线

    const val CRUISE_REVERSAL = "cruise_reversal"  //自由巡航的避障开关

    /**
     * 防跌落模式
     */
    const val ABYSS_DETECTION = "abyssal_detection" //防跌落模式 0 关  1 开
}
