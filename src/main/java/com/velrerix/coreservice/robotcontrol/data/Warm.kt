/*
 * Holds one notification title, which uses the notify_ prefix rather than request_ or response_.
 */
package com.velrerix.coreservice.robotcontrol.data

object Warm {


    /**
     * 通知告警消息
     */
    const val MSG_NOTIFY_WARM = "notify_warn_info"
}
