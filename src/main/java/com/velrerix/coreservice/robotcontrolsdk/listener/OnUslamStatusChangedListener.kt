/*
 * Callback for a status code plus x, y and theta; omitted arguments default to
 * MapConst.USLAM_UN_RECEIVE and zeros.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.MapConst

interface OnUslamStatusChangedListener {
    fun onStatusChanged(status: Int = MapConst.USLAM_UN_RECEIVE, x: Float = 0f, y: Float = 0f, theta: Float = 0f)
}
