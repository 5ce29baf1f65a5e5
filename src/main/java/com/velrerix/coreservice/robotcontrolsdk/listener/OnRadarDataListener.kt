/*
 * Single callback that delivers each new distance reading as a Float.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

/**
 * 激光测试距离变化的监听
 */
interface OnRadarDataListener {
    fun onDistanceChanged(distance: Float)
}
