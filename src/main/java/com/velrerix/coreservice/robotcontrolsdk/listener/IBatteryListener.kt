/*
 * Single callback that receives battery updates as BatteryNotifyMsg.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg

interface IBatteryListener {
    fun onBatteryChange(batterInfo: BatteryNotifyMsg)
}
