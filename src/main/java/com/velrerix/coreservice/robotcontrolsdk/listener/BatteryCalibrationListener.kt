/*
 * Callback that receives one Boolean result of a battery check.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

interface BatteryCalibrationListener {
    fun onBatteryCheck(isCheck: Boolean)
}
