/*
 * Callback that receives each soft power switch change as a SoftPowerSwitchMsg.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.SoftPowerSwitchMsg

interface SoftPowerListener {
    fun onSoftPowerStatusChange(softPowerSwitchMsg: SoftPowerSwitchMsg)
}
