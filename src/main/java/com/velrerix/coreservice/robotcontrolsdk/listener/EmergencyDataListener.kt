/*
 * Callback that receives each emergency message as an EmergencyMsg.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.EmergencyMsg

interface EmergencyDataListener {
    fun onEmergencyData(msg: EmergencyMsg)
}
