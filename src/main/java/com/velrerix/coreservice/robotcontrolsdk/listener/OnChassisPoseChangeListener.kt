/*
 * Callback for chassis pose changes; the pose argument may be null.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg

interface OnChassisPoseChangeListener {
    fun onChassisPoseChange(chassisPose: ChassisPoseMsg?)
}
