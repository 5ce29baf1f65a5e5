/*
 * Holds the string names for diagnosis, repair, warning, diagnostic-info and motor-error messages,
 * as request_ and response_ pairs plus notify_ strings. The three battery constants repeat
 * Battery's names and values exactly, so a constant from either object matches the same message.
 */
package com.velrerix.coreservice.robotcontrol.data

/**
 * MSG_REQUEST_CLEAR_MOTOR_ERROR and its reply use request_clear_error and response_clear_error,
 * with no word for motor, so match on the strings as written.
 */
object DiagnosisTitle {
    /**
     * 诊断
     */
    const val MSG_DIAGNOSIS = "request_diagnosis"

    /**
     * 诊断回复
     */
    const val MSG_DIAGNOSIS_RESPONSE = "response_diagnosis"

    /**
     * 通知诊断结果
     */
    const val MSG_NOTIFY = "notify_diagnosis"
    /**
     * 修理
     */
    const val MSG_REPAIR = "request_repair"

    /**
     * 诊断修理回复
     */
    const val MSG_REPAIR_RESPONSE = "response_repair"
    /**
     * 获取电池信息
     */
    const val MSG_GET_BATTERY = "request_get_battery_info"

    /**
     * 获取电池信息回复
     */
    const val MSG_GET_BATTERY_RES = "response_get_battery_info"
    /**
     * 电池状态变化通知
     */
    const val MSG_NOTIFY_BATTERY = "notify_battery_info"

    /**
     * 预警信息通知
     */
    const val MSG_NOTIFY_WARM = "notify_warn_info"

    /**
     * 获取诊断信息
     */
    const val MSG_DIAGNOSIS_INFO = "request_get_diagnostic_info"

    /**
     * 获取诊断信息回复
     */
    const val MSG_DIAGNOSIS_INFO_RESPONSE = "response_get_diagnostic_info"

    /**
     * 电机错误状态通知
     */
    const val MSG_MOTOR_ERROR = "notify_motor_error"

    /**
     * 清除电机错误码
     */
    const val MSG_REQUEST_CLEAR_MOTOR_ERROR = "request_clear_error"

    /**
     * 清除电机错误码回复
     */
    const val MSG_RESPONSE_CLEAR_MOTOR_ERROR = "response_clear_error"
}
