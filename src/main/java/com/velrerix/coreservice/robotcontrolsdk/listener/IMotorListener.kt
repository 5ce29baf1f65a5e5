/*
 * Single callback that receives motor error notifications as MotoErrorNotifyMsg.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.MotoErrorNotifyMsg

interface IMotorListener {
    fun onMotorChange(message: MotoErrorNotifyMsg)

}
