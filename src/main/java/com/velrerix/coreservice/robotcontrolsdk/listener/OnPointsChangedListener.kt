/*
 * Callback that receives all changed points together as a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg

interface OnPointsChangedListener {
    fun onPointsChanged(points: List<PointsChangedMsg>)
}
