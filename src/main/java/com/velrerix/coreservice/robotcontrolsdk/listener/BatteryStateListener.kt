/*
 * Callbacks for battery level updates, the start and end of charging, and the connection state,
 * some carrying an Int type code.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg

interface BatteryStateListener {
    fun onBatteryChange(batterInfo: BatteryNotifyMsg)
    fun onCharging(chargeType: Int)
    fun onDisCharge()
    fun onConnecting(connectType: Int)
    fun onDisconnect()
}
